/*
 * Stand-in for the AdsMogo ad-mediation SDK (com.adsmogo), an ad service that is not rebuilt and no
 * registry serves: its log, written to Android's log.
 */
package com.adsmogo.util;

import android.util.Log;

public class L {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
