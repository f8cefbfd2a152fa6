/*
 * Turns a string list into a Lua table with keys 1 to n.
 */
package com.netease.bugo.sdk.util;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

import java.util.List;

public class LuaConverter {
    public static LuaObject toLuaTable(LuaState luaState, List<String> list) {
        luaState.newTable();
        for (int i = 0; i < list.size(); i++) {
            luaState.pushNumber(i + 1);
            luaState.pushString(list.get(i));
            // setTable(-3) pops key and value into the table, which stays on top; for example,
            // ["a","b"] becomes {[1]="a",[2]="b"}.
            luaState.setTable(-3);
        }
        LuaObject table = luaState.getLuaObject(-1);
        // Popping after taking the reference leaves the Lua stack as it was before the call.
        luaState.pop(1);
        return table;
    }
}
