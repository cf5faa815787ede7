/*
 * Stand-in for the Umeng analytics service (MobclickAgent), which is not rebuilt. Online params come
 * from a setting, the application meta-data "umeng.online.<key>"; events are written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** The online param, or "" when the setting has none. */
	public static String getConfigParams(Context context, String key) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			String value = data != null ? data.getString("umeng.online." + key) : null;
			return value != null ? value : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "kill process");
	}
}
