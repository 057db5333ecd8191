/*
 * Stand-in for the WeChat SDK's shared message.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * toBundle writes its own fields, then the media object's.
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	void toBundle(Bundle bundle) {
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putByteArray("thumbData", thumbData);
		mediaObject.toBundle(bundle);
	}
}
