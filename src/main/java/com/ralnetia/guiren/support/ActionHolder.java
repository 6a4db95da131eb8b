package com.ralnetia.guiren.support;

import android.content.Intent;

/**
 * The broadcasts that tell open screens about a tribe or meeting (by id), and the toast that a
 * system message asks for.
 */
public class ActionHolder {
	public static final String ACTION_TOAST = "com.ralnetia.guiren.intent.action.ACTION_TOAST";
	/** the login was made speaker of meeting id: the screen shown asks him to speak */
	public static final String ACTION_SET_SPEAKER = "com.ralnetia.guiren.intent.action.ACTION_SET_SPEAKER";
	private static final String KEY_ID = "id";
	private static final String KEY_CONTENT = "content";

	public static Intent getIntent(String id, String action) {
		Intent intent = new Intent(action);
		intent.putExtra(KEY_ID, id);
		return intent;
	}

	public static String getId(Intent intent) {
		return intent.getStringExtra(KEY_ID);
	}

	public static Intent getToastIntent(String content) {
		Intent intent = new Intent(ACTION_TOAST);
		intent.putExtra(KEY_CONTENT, content);
		return intent;
	}

	public static String getToastContent(Intent intent) {
		return intent.getStringExtra(KEY_CONTENT);
	}
}
