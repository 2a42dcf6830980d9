/*
 * Thin wrappers over android.util.Log that write debug messages and exception traces, under the
 * caller's tag or the shared "gmogame" tag.
 */
package com.gmogame.core;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "gmogame";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logMsg(String msg) {
		Log.d(TAG, msg);
	}

	public static void logException(String tag, Exception e) {
		Log.e(tag, "exception", e);
	}

	public static void printException(Exception e) {
		Log.e(TAG, "exception", e);
	}
}
