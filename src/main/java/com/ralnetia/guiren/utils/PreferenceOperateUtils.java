/*
 * Wraps one private SharedPreferences file. Each getter returns defValue when the key is absent,
 * and each setter writes with commit, which blocks until the file is saved.
 */
package com.ralnetia.guiren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file, named by the constructor.
 */
public class PreferenceOperateUtils {

	private SharedPreferences sp;

	public PreferenceOperateUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		// The boolean result of commit is dropped, so a failed write is not reported to the
		// caller.
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
