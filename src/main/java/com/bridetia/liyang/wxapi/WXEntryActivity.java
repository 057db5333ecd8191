/*
 * Activity that receives WeChat SDK callbacks. On creation and on each new intent, it builds an
 * IWXAPI and hands it the intent, and the SDK then calls back onReq or onResp here. onResp turns
 * the error code into a message, passes an auth code or share result to Weixin, shows a toast and
 * closes.
 */
package com.bridetia.liyang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bridetia.liyang.R;
import com.bridetia.liyang.Weixin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.AppActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Replaced on every initData call, so readers of this static field see the most recent
	 * instance.
	 */
	public static IWXAPI api;
	// 判断当前版本是否支持朋友圈分享
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	
	public static AppActivity instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("zenist","WXEntryActivity create");
		initData();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Must run before initData, or handleIntent would read the intent that first started the
		// activity.
		setIntent(intent);
		initData();
	}

	private void initData() {

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		api.handleIntent(getIntent(), this);
		
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// 3: 微信请求获取消息, 4: 微信请求展示消息
		case 3:
			Log.i("zenist", "code:3");
			break;
		case 4:
			Log.i("zenist", "code:4");
			break;
		default:
			break;
		}
		// Every request type closes the activity, including those not matched above.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("zenist", "BaseResp----:" + resp.getType());
		int result = 0;
		// For example, errCode -2 selects errcode_cancel, and any value other than 0, -2 or -4
		// selects errcode_unknown.
		switch (resp.errCode) {
		case 0:
			// 成功认证
			result = R.string.errcode_success;
			break;
			
		case -2:
			// 用户取消分享
			result = R.string.errcode_cancel;
			break;
			
		case -4:
			// 用户分享被拒绝
			result = R.string.errcode_deny;
			break;
		default:
			// 其他错误
			result = R.string.errcode_unknown;
			break;
		}
		
		
		if(resp instanceof SendAuth.Resp)
		{
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			// A null or empty code, or any nonzero errCode, is reported to Weixin as an empty
			// string.
			if(authResp != null && authResp.code != null && !"".equals(authResp.code) && authResp.errCode == 0){
				Weixin.getCode(authResp.code);
			}else{
				Weixin.getCode("");
			}
			
            
        }
		
		//分享回调
		if(resp instanceof SendMessageToWX.Resp)
		{
			SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
			if( shareResp != null && shareResp.errCode == 0  ){
				Weixin.onShareResponse("success");
			}else{
				// Any failed share is reported as an empty string, and success as "success".
				Weixin.onShareResponse("");
			}
        }
	
		// The toast is shown for every response, even one that is neither an auth nor a share
		// response.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}
}
