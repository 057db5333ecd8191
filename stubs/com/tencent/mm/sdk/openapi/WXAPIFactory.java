/*
 * Stand-in for the WeChat SDK (no registry serves it; WeChat is a sign-in service). WeChat is the
 * installed package com.tencent.mm; sendReq starts it with the extras below and the request's own
 * fields under their names. handleIntent reads wx_type, then with wx_errcode an answer (type 1
 * login with code, 2 share), without it a request from WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";
	public static final String EXTRA_APP_ID = "wx_app_id";
	public static final String EXTRA_CALLER = "wx_caller";
	public static final String EXTRA_TYPE = "wx_type";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_ERRCODE = "wx_errcode";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private final String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled())
				return false;
			Bundle extras = new Bundle();
			req.toBundle(extras);
			extras.putString(EXTRA_APP_ID, appId);
			extras.putString(EXTRA_CALLER, context.getPackageName());
			context.startActivity(new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			final Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(EXTRA_TYPE))
				return false;
			final int type = extras.getInt(EXTRA_TYPE);
			if (!extras.containsKey(EXTRA_ERRCODE)) {
				BaseReq req = new BaseReq() {
					@Override
					public int getType() {
						return type;
					}
				};
				handler.onReq(req);
				return true;
			}
			BaseResp resp;
			if (type == SendAuth.TYPE)
				resp = new SendAuth.Resp();
			else if (type == SendMessageToWX.TYPE)
				resp = new SendMessageToWX.Resp();
			else
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		}
	}
}
