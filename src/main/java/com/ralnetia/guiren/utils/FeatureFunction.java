package com.ralnetia.guiren.utils;

import android.content.Context;

import java.io.File;

public class FeatureFunction {

	/**
	 * A picture whose long side is more than this many times its short side counts as large.
	 */
	public static final int LARGE_PICTURE = 3;

	/**
	 * The app's cache folder on the sdcard, or the internal one when there is no sdcard. The image
	 * cache lives here, so its size is the cache size shown to the user.
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = null;
		if (MyUtils.isSdcardAvailable()) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
