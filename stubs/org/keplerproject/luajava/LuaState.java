// Replacement for luajava (served by no registry), handing on to LuaJ: a Lua state and its stack,
// indexed as in Lua (1 is the bottom, -1 the top).
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import java.util.ArrayList;

public class LuaState {
    private final Globals mGlobals;
    private final ArrayList<LuaValue> mStack = new ArrayList<LuaValue>();

    LuaState(Globals globals) {
        mGlobals = globals;
    }

    /**
     * @return 0 on success, else 1 with the error message pushed
     */
    public int LdoString(String chunk) {
        try {
            mGlobals.load(chunk).call();
            return 0;
        } catch (LuaError e) {
            pushString(e.getMessage());
            return 1;
        }
    }

    public LuaObject getLuaObject(String globalName) {
        return new LuaObject(this, mGlobals.get(globalName));
    }

    public LuaObject getLuaObject(int index) {
        return new LuaObject(this, mStack.get(absolute(index)));
    }

    public void newTable() {
        mStack.add(new LuaTable());
    }

    public void pushNumber(double number) {
        mStack.add(LuaValue.valueOf(number));
    }

    public void pushString(String string) {
        mStack.add(LuaValue.valueOf(string));
    }

    /**
     * t[k] = v, where t is at the index, v is at the top and k just below it; pops both.
     */
    public void setTable(int index) {
        LuaValue table = mStack.get(absolute(index));
        LuaValue value = mStack.remove(mStack.size() - 1);
        LuaValue key = mStack.remove(mStack.size() - 1);
        table.set(key, value);
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            mStack.remove(mStack.size() - 1);
        }
    }

    private int absolute(int index) {
        return index < 0 ? mStack.size() + index : index - 1;
    }
}
