/*
 * The main Cocos2d-x activity: on create it builds the shared WeChat API handle and hands itself
 * to each platform helper, then it routes activity results back. A Heepay result goes to the Lua
 * callback on the GL thread, and every result, Heepay or not, is then passed to TakePhoto.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.bridetia.liyang.AudioUtility;
import com.bridetia.liyang.HeepaySdk;
import com.bridetia.liyang.LocationUtility;
import com.bridetia.liyang.TakePhoto;
import com.bridetia.liyang.Weixin;
import com.heepay.plugin.api.HeepayPlugin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity {

	public static IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		Weixin.init(this);
		TakePhoto.init(this);
		LocationUtility.init(this);
		AudioUtility.init(this);
		HeepaySdk.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HeepayPlugin.REQUEST_CODE) {
			final String result = data.getStringExtra(HeepayPlugin.RESULT);
			// Lua runs on the GL thread, so the call is posted there; the callback is released
			// right after, so it fires once.
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(HeepaySdk.luaCallBack, result);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(HeepaySdk.luaCallBack);
				}
			});
		}
		TakePhoto.handleActivityResult(requestCode, resultCode, data);
	}
}
