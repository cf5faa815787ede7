package com.elmetia.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's process context (the game's activity) and the app's credentials, which the app's
 * manifest gives as the application meta-data elmetia.app_key and elmetia.app_secret.
 */
public class AppContext {

	/**
	 * init must run before getMetaData and the getters built on it, because they use this context
	 * directly.
	 */
	private static Context context;
	private static boolean authorizing;

	/**
	 * Should be an Activity: ActivityHelper casts it to one when no host is registered.
	 */
	public static void init(Context activity) {
		context = activity;
	}

	public static Context getContext() {
		return context;
	}

	/** Set while a social network's sign-in is open. */
	public static void setAuthorizing(boolean value) {
		authorizing = value;
	}

	public static String getAppKey() {
		return getMetaData("elmetia.app_key");
	}

	public static String getAppSecret() {
		return getMetaData("elmetia.app_secret");
	}

	/** An application meta-data value of the running app, or "" when it has none. */
	public static String getMetaData(String name) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Meta-data values may be numbers or booleans, so they are turned into text. A numeric
			// 123 becomes "123".
			return data != null && data.get(name) != null ? String.valueOf(data.get(name)) : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
