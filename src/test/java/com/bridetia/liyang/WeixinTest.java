/*
 * Covers login, web page, image and text share, opening an official account, pay, and requests
 * that come from WeChat. Each request is read from the extras of the Intent sent to
 * com.tencent.mm. Each answer starts WXEntryActivity with a type, an error code and an optional
 * code, and the lua log shows every callback call and its release.
 */
package com.bridetia.liyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bridetia.liyang.wxapi.WXEntryActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The test plays WeChat: it reads the Intent sent to it and answers by starting WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest {

	private AppActivity activity;

	@Before
	public void startWithWeChatInstalled() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// A package named com.tencent.mm makes WeChat count as installed for the helper.
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	private Bundle sent() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getPackage());
		return intent.getExtras();
	}

	private static WXEntryActivity answer(int type, int errCode, String code) {
		// wx_type picks the answer kind (1 login, 2 share, 5 pay, as used below); wx_errcode is 0
		// for success, and -2, as the pay toast shows, is a cancel.
		Intent intent = new Intent().putExtra("wx_type", type).putExtra("wx_errcode", errCode).putExtra("code", code);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	private static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static String image(int width, int height) throws Exception {
		File file = File.createTempFile("share", ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	@Test
	public void loginGivesLuaTheCodeOrNothing() {
		Weixin.weixinLogin("", 5);
		Bundle request = sent();
		assertEquals("snsapi_userinfo", request.getString("scope"));
		assertEquals("gamedev_gamedemo", request.getString("state"));
		answer(1, 0, "C1");

		// A login success gives Lua the code, a cancel gives an empty string, and both then
		// release the callback.
		Weixin.weixinLogin("", 6);
		answer(1, -2, "C2");
		assertEquals(Arrays.asList("call 5: C1", "release 5", "call 6: ", "release 6"), GameLog.of("lua"));
	}

	@Test
	public void webPageShareSendsPageAndThumbnailAndReportsWeChatsAnswer() throws Exception {
		String img = image(300, 200);
		Weixin.weixinFenXiangNew("1", "http://example.com/p", "T", "D", img, 7);
		Bundle request = sent();
		assertEquals("http://example.com/p", request.getString("webpageUrl"));
		assertEquals("T", request.getString("title"));
		assertEquals("D", request.getString("description"));
		// The first argument "1" gives scene 1, the timeline, and "0" gives scene 0, the chat
		// session.
		assertEquals(1, request.getInt("scene"));
		// The 300x200 image becomes a 120x120 thumbnail, so the aspect is not kept here.
		Bitmap thumb = decode(request.getByteArray("thumbData"));
		assertEquals(120, thumb.getWidth());
		assertEquals(120, thumb.getHeight());
		answer(2, 0, null);

		Weixin.weixinFenXiangNew("0", "http://example.com/p", "T", "D", img, 8);
		assertEquals(0, sent().getInt("scene"));
		answer(2, -2, null);
		// Lua hears 0 when the request goes out, then success or an empty string from WeChat's
		// answer, then the release.
		assertEquals(Arrays.asList("call 7: 0", "call 7: success", "release 7", "call 8: 0", "call 8: ", "release 8"),
				GameLog.of("lua"));
	}

	@Test
	public void imageShareSendsImageAndProportionalThumbnail() throws Exception {
		Weixin.weixinFenXiangImage("0", image(1000, 500), 200, 9);
		Bundle request = sent();
		// The full image is sent unscaled, 1000 wide.
		assertEquals(1000, decode(request.getByteArray("imageData")).getWidth());
		Bitmap thumb = decode(request.getByteArray("thumbData"));
		// The thumbnail is 200 wide and keeps the 2:1 aspect: 1000x500 becomes 200x100.
		assertEquals(200, thumb.getWidth());
		assertEquals(100, thumb.getHeight());

		// An image that cannot be opened.
		Weixin.weixinFenXiangImage("0", "/no/such.png", 200, 10);
		Weixin.weixinFenXiangNew("0", "http://example.com/p", "T", "D", "/no/such.png", 11);
		assertEquals("http://example.com/p", sent().getString("webpageUrl"));
		assertEquals(Arrays.asList("call 9: 0", "call 10: ", "release 10", "call 11: 0"), GameLog.of("lua"));
	}

	@Test
	public void textShareSendsTheTextOrSaysNoWithoutWeChat() {
		Weixin.weixinFenXiangText("0", "hello", 10);
		Bundle request = sent();
		assertEquals("hello", request.getString("text"));
		assertEquals("hello", request.getString("description"));

		// With WeChat removed, the share answers no and the callback is not released.
		shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
		Weixin.weixinFenXiangText("0", "hello", 11);
		assertEquals(Arrays.asList("call 10: 0", "call 11: no"), GameLog.of("lua"));
	}

	@Test
	public void officialAccountIsOpenedInWeChat() {
		Weixin.jumpToWeixinGZH("gh_account");
		assertEquals("gh_account", sent().getString("toUserName"));
	}

	@Test
	public void payRequestCarriesTheValuesAndWeChatsAnswerIsShown() throws Exception {
		// sendPay is private, so it is called by reflection.
		Method sendPay = Weixin.class.getDeclaredMethod("sendPay", String.class, String.class, String.class, String.class,
				String.class, String.class);
		sendPay.setAccessible(true);
		sendPay.invoke(null, "app", "partner", "prepay", "nonce", "1700000000", "sig");
		Bundle request = sent();
		// packageValue is always Sign=WXPay; the other six fields pass through unchanged.
		assertEquals(Arrays.asList("app", "partner", "prepay", "nonce", "1700000000", "sig", "Sign=WXPay"),
				Arrays.asList(request.getString("appId"), request.getString("partnerId"), request.getString("prepayId"),
						request.getString("nonceStr"), request.getString("timeStamp"), request.getString("sign"),
						request.getString("packageValue")));

		WXEntryActivity entry = answer(5, -2, null);
		// A pay answer of -2 shows this toast, and the entry activity finishes.
		assertEquals("用户取消分享", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void weChatsRequestsReachOnReq() {
		// Types 3 and 4 are requests from WeChat; the zenist log shows the entry activity created
		// and each type logged.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 3)).setup();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 4)).setup();
		assertEquals(Arrays.asList("WXEntryActivity create", "code:3", "WXEntryActivity create", "code:4"), GameLog.of("zenist"));
	}
}
