/*
 * Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua engine, so a call to a script
 * function is logged under the tag "Cocos2dxLuaJavaBridge".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    /**
     * Always 0 here; in Cocos2d-x it returns the Lua function's result.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString " + luaFunctionId + " " + value);
        return 0;
    }
}
