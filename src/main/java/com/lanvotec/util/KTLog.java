package com.lanvotec.util;

import android.util.Log;

/**
 * Logs through android.util.Log; debug and verbose lines only while the log is on.
 */
public class KTLog {

	/**
	 * Off until setLogOn(true). Error lines are logged either way.
	 */
	private static boolean logOn;

	public static void setLogOn(boolean on) {
		logOn = on;
	}

	public static void d(String tag, String msg) {
		if (logOn) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (logOn) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
