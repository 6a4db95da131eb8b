/*
 * Static helpers for screen units and size, toasts, the version code, file copying, url hosts,
 * MD5, dialling, full screen, and a contacts-permission hint that depends on the manufacturer. The
 * toasts use DamiApp's application context, so they need no activity. The sd-card check and the
 * file copy hand the work to FileUtils.
 */
package com.ralnetia.guiren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyUtils {

	public static int dip2px(Context context, float dpValue) {
		return dip2px(context.getResources(), dpValue);
	}

	public static int dip2px(android.content.res.Resources resources, float dpValue) {
		float scale = resources.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density 1.5
		// gives 15.5, which becomes 15, and 3dp at 1.5 gives 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float sp2px(Context context, int spValue) {
		// Not rounded. scaledDensity includes the user's font-size setting, so the result changes
		// with that setting.
		return spValue * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * The app's versionCode, or 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// Flag 0 asks for no extra package data, since only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void showToast(int resId) {
		Toast.makeText(DamiApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String msg) {
		Toast.makeText(DamiApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isSdcardAvailable() {
		return FileUtils.isMounted();
	}

	/**
	 * Copies a file; false when anything fails.
	 */
	public static boolean copyFile(String inputPath, String outputPath) {
		return FileUtils.copyFile(new File(inputPath), new File(outputPath));
	}

	/**
	 * Host of a url, e.g. "www.example.com" for "http://www.example.com/a".
	 */
	public static String getHostName(String url) {
		return Uri.parse(url).getHost();
	}

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMessageDigest(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Using UTF-8 bytes gives the same digest whatever the platform's default charset is.
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0 to 255, so each byte prints as two digits.
				// For example, -1 gives "ff" and 5 gives "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
			// wrapped as unchecked ones.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void makePhonecall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// This flag lets a non-activity context, such as the application, start the dialer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setFullScreen(Window window, boolean isFullScreen) {
		if (isFullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Where this phone's settings grant the contacts permission; Letv phones have their own
	 * route, every other phone gets the MIUI-style one.
	 */
	public static String getReadContactPermissionRoutine(Context context) {
		// Lower-casing makes the match ignore case. A null manufacturer becomes "", which then
		// falls through to the default route.
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		if (maker.contains("letv") || maker.contains("leshi") || maker.contains("lemobile")) {
			return context.getString(R.string.permission_routine_contact_leshi);
		}
		return context.getString(R.string.permission_routine_contact_xiaomi);
	}
}
