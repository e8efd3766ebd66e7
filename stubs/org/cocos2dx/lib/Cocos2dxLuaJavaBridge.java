/*
 * Stand-in for the Cocos2d-x Lua-Java bridge (outside code). There is no Lua here: each callback
 * and each release is printed with its handle and string.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua callback " + luaFunctionId + ": " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		System.out.println("Lua release " + luaFunctionId);
		return 0;
	}
}
