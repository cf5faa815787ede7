/*
 * Stand-in for the AdsMogo mediation SDK's tools (an ad service, not rebuilt).
 */
package com.adsmogo.util;

import android.content.Context;
import android.os.Build;

public class AdsMogoUtilTool {

	/** Whether the app runs on an emulator, as its build fingerprint tells. */
	public static boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator");
	}
}
