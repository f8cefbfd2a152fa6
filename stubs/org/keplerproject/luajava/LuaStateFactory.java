// Replacement for luajava (served by no registry), handing on to LuaJ: makes Lua states.
package org.keplerproject.luajava;

import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaStateFactory {
    public static LuaState newLuaState() {
        return new LuaState(JsePlatform.standardGlobals());
    }
}
