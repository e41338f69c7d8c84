package org.cocos2dx.lib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cocos2d-x engine's Lua bridge: there are no Lua scripts here, so each value a
 * Lua function is given is logged and kept by that function's id.
 */
public class Cocos2dxLuaJavaBridge {

	public static final Map<Integer, String> given = new ConcurrentHashMap<Integer, String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Lua", luaFunctionId + " <- " + value);
		given.put(luaFunctionId, value);
		return 0;
	}
}
