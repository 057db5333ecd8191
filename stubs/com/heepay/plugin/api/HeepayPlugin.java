/*
 * Stand-in for the Heepay pay plugin (a billing service, not rebuilt here). pay opens the plugin's
 * pay screen, HeepayPayActivity, which always answers unpaid with an activity result to the
 * activity it was handed: request code REQUEST_CODE, the outcome in the extra RESULT.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class HeepayPlugin {

	public static final int REQUEST_CODE = 8001;
	public static final String PARAM = "param";
	public static final String RESULT = "result";
	public static final String UNPAID = "unpaid";

	public static void pay(Activity activity, String param) {
		activity.startActivityForResult(new Intent(activity, HeepayPayActivity.class).putExtra(PARAM, param), REQUEST_CODE);
	}
}
