package com.ralnetia.guiren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;

/**
 * The signed-in user (kept as JSON in preferences) and the app's folders.
 */
public class DamiCommon {

	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Dami/download/";
	public static final String LOG_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Dami/log/";
	public static final String LOG_NAME = "crash.log";

	private static final String PREFS_LOGIN = "login";
	private static final String KEY_LOGIN_USER = "login_user";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
	}

	/**
	 * The signed-in user, null while nobody is signed in.
	 */
	public static User getLoginResult(Context context) {
		String json = getPrefs(context).getString(KEY_LOGIN_USER, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, User.class);
	}

	/**
	 * Saves the signed-in user; null signs out.
	 */
	public static void saveLoginResult(Context context, User user) {
		if (user == null) {
			getPrefs(context).edit().remove(KEY_LOGIN_USER).commit();
		} else {
			getPrefs(context).edit().putString(KEY_LOGIN_USER, new Gson().toJson(user)).commit();
		}
	}

	/**
	 * The uid of the signed-in user, "" while nobody is signed in.
	 */
	public static String getUid(Context context) {
		User user = getLoginResult(context);
		return user == null || user.uid == null ? "" : user.uid;
	}

	/**
	 * Tells the open profile screens of the signed-in user to reload.
	 */
	public static void sendUpdateSelfBroadcast(Context context) {
		ProfileActivity.sendRefresh(context, getUid(context));
	}
}
