package com.norrolio.commonslib.utils;

import android.util.Log;

/**
 * The app's logger: android.util.Log under one tag, which screens may change.
 */
public class AMLog {

	public static String TAG = "testamcatapp";

	public static void d(Object message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void e(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}

	public static void i(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void v(String message) {
		Log.v(TAG, String.valueOf(message));
	}

	public static void w(String message) {
		Log.w(TAG, String.valueOf(message));
	}
}
