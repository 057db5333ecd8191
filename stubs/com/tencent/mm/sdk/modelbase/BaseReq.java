/*
 * Stand-in for the WeChat SDK's request: its fields travel as Intent extras (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(WXAPIFactory.EXTRA_TYPE, getType());
		bundle.putString(WXAPIFactory.EXTRA_TRANSACTION, transaction);
	}
}
