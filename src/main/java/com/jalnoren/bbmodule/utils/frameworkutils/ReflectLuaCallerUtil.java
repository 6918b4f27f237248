/*
 * Calls the engine's static callLuaFunctionWithString(int, String) by reflection, passing a Lua
 * function handle and a string value. If the class or method is missing, or the call throws, only
 * a stack trace is printed.
 */
package com.jalnoren.bbmodule.utils.frameworkutils;

/**
 * 通过反射调用引擎的Lua桥接
 */
public class ReflectLuaCallerUtil {

	private static final String LUA_BRIDGE_CLASS = "org.cocos2dx.lib.Cocos2dxLuaJavaBridge";

	/**
	 * 以字符串参数调用Lua函数luaFunctionId
	 */
	public static void callLuaFunctionV_IS(int luaFunctionId, String value) {
		try {
			Class.forName(LUA_BRIDGE_CLASS).getMethod("callLuaFunctionWithString", int.class, String.class)
					.invoke(null, luaFunctionId, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
