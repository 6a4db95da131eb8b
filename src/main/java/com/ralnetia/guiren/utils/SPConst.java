package com.ralnetia.guiren.utils;

import android.content.Context;

import com.ralnetia.guiren.DamiCommon;

/**
 * Preference keys. Keys that hold one user's data are prefixed with that user's uid, so two
 * accounts on one phone keep their own values.
 */
public class SPConst {

	/** Whether the recommend page still shows after the profile editor. */
	public static final String KEY_SHOW_RECOMMEND = "show_recommend";

	/**
	 * key of the signed-in user, e.g. "12_last_dy_id".
	 */
	public static String getCompositeKey(Context context, String key) {
		return getCompositeKey(DamiCommon.getUid(context), key);
	}

	public static String getCompositeKey(String uid, String key) {
		return uid + "_" + key;
	}

	public static String getRecKey(Context context) {
		return getCompositeKey(context, KEY_SHOW_RECOMMEND);
	}

	/**
	 * Key for one item (a tribe or meeting id) of the signed-in user.
	 */
	public static String getSingleSpId(Context context, String id) {
		return getCompositeKey(context, id);
	}
}
