/*
 * Stand-in for the AdsMogo mediation SDK's native-ads logger (an ad service, not rebuilt): writes
 * to the log.
 */
package com.adsmogo.natives.util;

import android.util.Log;

public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
