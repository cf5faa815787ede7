/*
 * Gathers static helpers that read from a Context or Activity: the app's label, version and
 * package, a device id, the locale's language, network state, manifest meta-data, declared
 * activities and the current screen orientation.
 */
package com.lanvotec.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class SysUtils {

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// This gives an empty string, not null, when the package cannot be found.
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * ANDROID_ID; where the device has none, a random id kept in the preferences.
	 */
	public static String generateDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			// The fallback id lives in group "kt_device", so it stays the same across calls and
			// launches until app data is cleared. A new UUID is made only when none is stored.
			id = PrefUtils.getString(context, "kt_device", "device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				PrefUtils.putString(context, "kt_device", "device_id", id);
			}
		}
		return id;
	}

	/**
	 * Language as iOS names it: "zh-Hans" or "zh-Hant" for Chinese, else the language code.
	 */
	public static String iOSStyleLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			// For example, zh with TW gives zh-Hant, zh with CN or with no country gives zh-Hans,
			// and en_US gives en.
			boolean hant = "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
			return hant ? "zh-Hant" : "zh-Hans";
		}
		return language;
	}

	public static boolean isNetworkAvailable(Context context) {
		// This needs the ACCESS_NETWORK_STATE permission. No active network gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData == null || ai.metaData.get(name) == null) {
				return null;
			}
			// String.valueOf turns non-string meta-data, such as the integer 5, into "5". A
			// missing bundle or key gives null.
			return String.valueOf(ai.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Whether the manifest declares the activity class.
	 */
	public static boolean checkActivity(Context context, String className) {
		try {
			// The ComponentName uses this app's package, so className must name an activity
			// declared in this app's manifest.
			context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The present orientation as a value for Activity.setRequestedOrientation.
	 */
	public static int currentScreenOrientation(Activity activity) {
		// Every orientation except landscape, including undefined, maps to portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
