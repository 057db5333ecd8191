/*
 * Stand-in for the cocos2d-x engine's Lua bridge. There is no Lua here: each call logs, under the
 * tag "lua", what the Lua function receives, so that a run can read it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d("lua", "call " + luaFunctionId + ": " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.d("lua", "release " + luaFunctionId);
		return 0;
	}
}
