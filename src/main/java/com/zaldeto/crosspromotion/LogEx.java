/*
 * Wraps android.util.Log: d() prints only after setDebug(true), while both e() forms print every
 * time.
 */
package com.zaldeto.crosspromotion;

import android.util.Log;

public class LogEx {
	private static boolean mDebug = false;

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (mDebug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
