/*
 * Small text helpers: lenient int parsing, the device's Android ID, and a date range that keeps
 * the part of each timestamp before its first space.
 */
package com.ixnonia.xinlife.util;

import android.content.Context;
import android.provider.Settings;

public class StringUtils {

	/** A list tag (an Integer or its text) as an int; 0 when unset or not a number. */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// The text is trimmed first, so " 12 " gives 12, while "12a" or "" gives 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The device's id (Android ID), sent with coupon requests. */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** Validity period "begin至end", each "yyyy-MM-dd HH:mm:ss" cut to its date. */
	public static String activityValid(String begin, String end) {
		return date(begin) + "至" + date(end);
	}

	private static String date(String time) {
		if (time == null) {
			return "";
		}
		time = time.trim();
		int space = time.indexOf(' ');
		// After trim a space cannot be at index 0, so space > 0 means a time part follows.
		// "yyyy-MM-dd HH:mm:ss" text keeps its first ten characters, text with no space is kept
		// whole, and null becomes "", so a missing end leaves the range ending in 至.
		return space > 0 ? time.substring(0, space) : time;
	}
}
