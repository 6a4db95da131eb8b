package com.ralnetia.guiren.utils;

import android.util.Log;

/**
 * Debug log keyed by the caller: an object or a class gives its simple name as the tag.
 */
public class Logger {

	private static long startTime;

	/**
	 * With args the message is a String.format pattern, e.g. d(this, "id = %s", id).
	 */
	public static void d(Object caller, String msg, Object... args) {
		if (args != null && args.length > 0) {
			msg = String.format(msg, args);
		}
		Log.d(getTag(caller), String.valueOf(msg));
	}

	/**
	 * Marks the start for the next time() call.
	 */
	public static void startCountTime() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Logs the milliseconds passed since startCountTime().
	 */
	public static void time(Object caller, String msg) {
		d(caller, msg + " : " + (System.currentTimeMillis() - startTime) + "ms");
	}

	private static String getTag(Object caller) {
		if (caller == null) {
			return "Logger";
		}
		Class<?> clazz = caller instanceof Class ? (Class<?>) caller : caller.getClass();
		// Anonymous classes have no simple name.
		String name = clazz.getSimpleName();
		return name.length() == 0 ? clazz.getName() : name;
	}
}
