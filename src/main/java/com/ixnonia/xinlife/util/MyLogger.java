/*
 * One shared instance from kLog() writes every line under the fixed tag. A Throwable goes through
 * Log's throwable overload, so its stack trace is logged too.
 */
package com.ixnonia.xinlife.util;

import android.util.Log;

/** Debug log tagged with the calling class and method. */
public class MyLogger {

	private static final String TAG = "xinlife";
	private static final MyLogger sLogger = new MyLogger();

	public static MyLogger kLog() {
		return sLogger;
	}

	public void d(Object msg) {
		// Index 1 is the frame that called d, since index 0 is d itself; going through another
		// helper would name that helper instead.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String where = caller.getClassName().substring(
				caller.getClassName().lastIndexOf('.') + 1)
				+ "." + caller.getMethodName() + ": ";
		if (msg instanceof Throwable) {
			Log.d(TAG, where, (Throwable) msg);
		} else {
			Log.d(TAG, where + msg);
		}
	}
}
