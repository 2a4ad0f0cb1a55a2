/*
 * Reads and writes string values in one private SharedPreferences file named by PREFS_NAME,
 * fetching the preferences anew on each call.
 */
package com.ixnonia.xinlife.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

	private final static String PREFS_NAME = "com.yomoto.util.OtherPrefs";

	public static String getValue(Context context, String key,
			String defaultvalue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// "Unknow" is returned only if no preferences object is obtained. Otherwise a missing key
		// yields defaultvalue.
		if (settings == null) {
			return "Unknow";
		}
		return settings.getString(key, defaultvalue);
	}

	public static void setValue(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (editor != null) {
			editor.putString(key, value);
			// commit writes to disk synchronously on the calling thread.
			editor.commit();
		}
	}
}
