/*
 * getString looks up one key through the PackageManager and turns the value into text with
 * toString, so numeric meta-data comes back as digits. It returns null when there is no meta-data
 * bundle, no such key, or the package lookup fails.
 */
package com.ixnonia.xinlife.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the manifest's <application> meta-data. */
public class ManifestMetaData {

	public static String getString(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
