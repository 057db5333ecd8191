/*
 * Checks that the package's launch Intent names AppActivity and that creating it sets the static
 * WeChat api. It also checks that a Lua login call without WeChat installed is answered no and
 * released.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.bridetia.liyang.GameLog;
import com.bridetia.liyang.Weixin;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void androidStartsAppActivityAndLuaCallsReachTheirEnd() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bridetia.liyang");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(AppActivity.class, launch).setup();
		assertNotNull(AppActivity.api);

		// WeChat is not installed on this device: login answers "no" on the GL thread.
		Weixin.weixinLogin("", 4);
		// Both entries are already in the log when the call returns.
		assertEquals(Arrays.asList("call 4: no", "release 4"), GameLog.of("lua"));
	}
}
