/*
 * Keeps the running Application and an app-wide preference store in static fields, set in
 * onCreate, and hands the base context and then the app to PatchHelper during startup.
 */
package com.ralnetia.guiren;

import android.app.Application;
import android.content.Context;

import com.ralnetia.guiren.patch.PatchHelper;
import com.ralnetia.guiren.utils.PreferenceOperateUtils;

/**
 * The application: keeps the context and the preferences that the whole app reads.
 */
public class DamiApp extends Application {

	private static DamiApp instance;
	private static PreferenceOperateUtils pou;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so getInstance and getPou still return null at this point.
		PatchHelper.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pou = new PreferenceOperateUtils(this, "dami");
		PatchHelper.fetchPatchIfExist(this);
	}

	public static Context getInstance() {
		return instance;
	}

	public static PreferenceOperateUtils getPou() {
		return pou;
	}
}
