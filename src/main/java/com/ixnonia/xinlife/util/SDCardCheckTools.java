/*
 * Reports whether external storage is mounted; any other state, including a read-only mount, gives
 * false.
 */
package com.ixnonia.xinlife.util;

import android.os.Environment;

public class SDCardCheckTools {
	
	/**
	 * 检测SD卡是否存在
	 */
	public static boolean hasSdcard(){
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
}
