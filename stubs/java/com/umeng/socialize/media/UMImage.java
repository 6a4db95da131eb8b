/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.media.UMImage (the picture of a share),
 * which no registry serves: it only keeps the drawable id or the URL it was made from.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private int resId;
	private String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public int getResId() {
		return resId;
	}

	public String toUrl() {
		return url;
	}
}
