/*
 * Stand-in for the WeChat SDK's shared image: the bitmap is compressed at once, so that it may be
 * recycled afterwards.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
		imageData = output.toByteArray();
	}

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putByteArray("imageData", imageData);
	}
}
