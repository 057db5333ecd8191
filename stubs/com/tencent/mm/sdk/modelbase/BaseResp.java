/*
 * Stand-in for the WeChat SDK's answer: read from WeChat's Intent extras (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(WXAPIFactory.EXTRA_ERRCODE);
	}
}
