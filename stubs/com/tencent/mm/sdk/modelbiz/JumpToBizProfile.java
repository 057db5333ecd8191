/*
 * Stand-in for the WeChat SDK's request to open an official account.
 */
package com.tencent.mm.sdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizProfile {

	public static class Req extends BaseReq {
		public String toUserName;

		@Override
		public int getType() {
			return 7;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("toUserName", toUserName);
		}
	}
}
