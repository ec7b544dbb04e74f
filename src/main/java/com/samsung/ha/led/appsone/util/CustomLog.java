/*
 * Passes the app's error, debug and warning messages straight to android.util.Log, keeping the
 * caller's tag unchanged.
 */
package com.samsung.ha.led.appsone.util;

import android.util.Log;

/**
 * The app's log calls, written through android.util.Log.
 */
public class CustomLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
