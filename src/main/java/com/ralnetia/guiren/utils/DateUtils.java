package com.ralnetia.guiren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static final String dateFormatYMD = "yyyy-MM-dd";
	public static final String dateFormatMDHM = "MM-dd HH:mm";
	public static final String dateFormatYMDHM = "yyyy-MM-dd HH:mm";
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Formats milliseconds with the given pattern, e.g. dateFormatYMD gives "2015-06-01".
	 */
	public static String getStringByFormatMilli(long milliseconds, String format) {
		return new SimpleDateFormat(format).format(new Date(milliseconds));
	}

	/**
	 * Milliseconds as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateYMDHS(long milliseconds) {
		return getStringByFormatMilli(milliseconds, dateFormatYMDHMS);
	}

	/**
	 * A meeting's start or end, given in Unix seconds, as "yyyy-MM-dd HH:mm" (16 chars).
	 */
	public static String getFormatTimeFromSecondsForMeeting(long seconds) {
		return getStringByFormatMilli(seconds * 1000, dateFormatYMDHM);
	}
}
