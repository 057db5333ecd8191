/*
 * Drives LocationUtility through a shadowed LocationManager. With no provider on, locating fails
 * and a toast is shown. With both on, GPS is chosen over network: its last known fix is reported,
 * and a new fix is reported when it arrives. After stopLocate, no further fix reaches the game.
 */
package com.bridetia.liyang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilityTest {

	/**
	 * Builds a fix from a provider name, longitude, latitude and time in ms; longitude comes
	 * first, the order the game log prints.
	 */
	private static Location fix(String provider, double longitude, double latitude, long time) {
		Location location = new Location(provider);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(time);
		return location;
	}

	@Test
	public void locatesThroughGpsUntilStopped() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowLocationManager device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));

		// No provider on: a toast, and the game hears that locating failed.
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		LocationUtility.startLocate();
		assertEquals("没有可用的位置提供器", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("nativeLocateFailed"), GameLog.of("game"));

		// Both on: GPS is used; its last fix is reported at once, a later one when it comes.
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 116.397128, 39.916527, 1000));
		// The network fix has other coordinates, so a report of 1 2 would show that the wrong
		// provider was used.
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 2, 1000));
		LocationUtility.startLocate();
		// Lets 3.1 s of main-looper time run before the new GPS fix, so anything delayed up to
		// then has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 121.473701, 31.230416, 5000));
		shadowOf(Looper.getMainLooper()).idle();

		LocationUtility.stopLocate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// Sent after stopLocate; the expected log has no entry for these coordinates, so no
		// listener may still receive it.
		device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 113.264385, 23.129112, 9000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("nativeLocateFailed", "nativeLocateSucc 116.397128 39.916527 no", "nativeLocateSucc 121.473701 31.230416 no"),
				GameLog.of("game"));
	}
}
