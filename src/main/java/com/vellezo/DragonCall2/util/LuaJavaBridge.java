package com.vellezo.DragonCall2.util;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** Answers the game's Lua scripts: hands each value to the Lua function the scripts gave. */
public class LuaJavaBridge {

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
	}
}
