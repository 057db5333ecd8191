/*
 * Stand-in for the Heepay plugin's pay screen: no payment is made here, so it answers unpaid at
 * once and closes.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HeepayPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra(HeepayPlugin.RESULT, HeepayPlugin.UNPAID));
		finish();
	}
}
