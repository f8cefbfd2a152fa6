// Replacement for luajava (served by no registry), handing on to LuaJ: a reference to a Lua value.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class LuaObject {
    private final LuaState mLuaState;
    private final LuaValue mValue;

    LuaObject(LuaState luaState, LuaValue value) {
        mLuaState = luaState;
        mValue = value;
    }

    public LuaState getLuaState() {
        return mLuaState;
    }

    /**
     * @return the value as a string (numbers too), or null when it is nil
     */
    public String getString() {
        return mValue.optjstring(null);
    }

    /**
     * Calls the Lua function with the arguments: LuaObjects as the values they refer to, other
     * Java objects coerced by LuaJ.
     */
    public void call(Object[] args) throws LuaException {
        LuaValue[] values = new LuaValue[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof LuaObject
                    ? ((LuaObject) args[i]).mValue : CoerceJavaToLua.coerce(args[i]);
        }
        try {
            mValue.invoke(values);
        } catch (LuaError e) {
            throw new LuaException(e.getMessage());
        }
    }
}
