// Replacement for luajava (served by no registry), handing on to LuaJ: an error raised in Lua.
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
