/*
 * Tests TakePhoto's three ways to get an image (camera, gallery, crop) through the activity
 * results Android would deliver. A camera or gallery image is decoded, shrunk to 800 wide with its
 * aspect kept, and saved as temp_choosed_photo.jpeg in the app's files, while a crop is saved at
 * its own size. The game is told success with the saved size. A cancel, a missing photo or a
 * missing Intent gives "false 0 0".
 */
package com.bridetia.liyang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** The media provider's scan: answers the Uri of the file it was given. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** What another app writes: a JPEG of that size. */
	private static File image(File file, int width, int height) throws Exception {
		// The image is all black, since a new BufferedImage starts with zero pixels; only its size
		// matters to these tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private Bitmap saved() {
		// Reads back the image TakePhoto saved in the app's files directory.
		return BitmapFactory.decodeFile(activity.getFileStreamPath("temp_choosed_photo.jpeg").getPath());
	}

	@Test
	public void takePhotoScalesTheCameraImageTo800() throws Exception {
		// Android converts the file Uri of a camera intent through the media provider's scan.
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registering the provider under MediaStore.AUTHORITY lets that conversion find it.
		Robolectric.buildContentProvider(MediaScan.class).create(media);
		TakePhoto.takePhoto();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write to TakePhoto's cache file.
		assertEquals(TakePhoto.getCacheFilePath(), output.getPath());

		image(new File(output.getPath()), 4000, 3000);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Bitmap saved = saved();
		// 4000x3000 scaled by 800/4000 = 0.2 gives 800x600.
		assertEquals(800, saved.getWidth());
		assertEquals(600, saved.getHeight());

		TakePhoto.takePhoto();
		// A cancelled camera gives false 0 0.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The camera answers OK but saved no photo.
		new File(output.getPath()).delete();
		// Makes decoding the missing file give null rather than a bitmap, so the OK answer ends in
		// false 0 0.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TakePhoto.takePhoto();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("nativeTakePhotoFinished true 800 600", "nativeTakePhotoFinished false 0 0",
				"nativeTakePhotoFinished false 0 0"), GameLog.of("game"));
	}

	@Test
	public void choosePhotoScalesTheChosenImage() throws Exception {
		TakePhoto.choosePhoto();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		assertEquals("image/*", gallery.intent.getType());

		// The gallery answers with the content Uri of a 1000x333 image.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5");
		// Robolectric decodes no real pixels here, so the hint gives this Uri its 1000x333 size.
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, 1000, 333);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Bitmap saved = saved();
		assertEquals(800, saved.getWidth());
		// 1000x333 scaled by 0.8 gives 800 by 266.4, truncated to 266.
		assertEquals(266, saved.getHeight());

		TakePhoto.choosePhoto();
		// An OK answer without an Intent carries no Uri, so it fails with false 0 0.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("nativeTakePhotoFinished true 800 266", "nativeTakePhotoFinished false 0 0"), GameLog.of("game"));
	}

	@Test
	public void startPhotoZoomSavesTheCropAsItIs() throws Exception {
		Uri photo = Uri.fromFile(new File(TakePhoto.getCacheFilePath()));
		// Asks the system crop activity for a 1:1 crop of 640x640, written to temp_zoomed.jpg.
		TakePhoto.startPhotoZoom(photo);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(640, crop.intent.getIntExtra("outputX", 0));
		assertEquals(640, crop.intent.getIntExtra("outputY", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("temp_zoomed.jpg", new File(output.getPath()).getName());

		image(new File(output.getPath()), 640, 640);
		// The 640x640 crop is saved and reported as it is.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(640, saved().getWidth());
		assertEquals(Arrays.asList("nativeTakePhotoFinished true 640 640"), GameLog.of("game"));
	}
}
