/*
 * Checks the Heepay round trip: startHeepayPay opens the plugin's pay screen with the given
 * parameter string, and the screen's answer returns through AppActivity to Lua callback 7, which
 * is then released. A later photo result on the same activity reaches only the game's photo
 * handler and never that callback.
 */
package com.bridetia.liyang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.heepay.plugin.api.HeepayPayActivity;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HeepaySdkTest {

	@Test
	public void payOutcomeReachesTheLuaFunctionAndOnlyIt() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		HeepaySdk.startHeepayPay("token,agent,type", 7);

		// Android runs the plugin's pay screen and delivers its answer.
		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("token,agent,type", pay.intent.getStringExtra("param"));
		HeepayPayActivity screen = Robolectric.buildActivity(HeepayPayActivity.class, pay.intent).setup().get();
		// Hands the pay screen's own result code and Intent to the activity, as Android would.
		shadowOf(activity).receiveResult(pay.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(Arrays.asList("call 7: unpaid", "release 7"), GameLog.of("lua"));

		TakePhoto.choosePhoto();
		// A cancelled gallery pick is reported to the game as "false 0 0".
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("call 7: unpaid", "release 7"), GameLog.of("lua"));
		assertEquals(Arrays.asList("nativeTakePhotoFinished false 0 0"), GameLog.of("game"));
	}
}
