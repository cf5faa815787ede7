/*
 * Reads and writes strings in per-group SharedPreferences files opened private to the app. It also
 * exposes the default preferences file, which is separate from every group file.
 */
package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps (group, key, value) strings in SharedPreferences, one preferences file per group.
 */
public class PrefUtils {

	public static String getString(Context context, String group, String key, String defValue) {
		return context.getSharedPreferences(group, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String group, String key, String value) {
		// commit writes to disk before returning, so it blocks the calling thread. A null value
		// removes the key, which is how KTSNSUtils clears an account.
		commit(context.getSharedPreferences(group, Context.MODE_PRIVATE).edit().putString(key, value));
	}

	@SuppressWarnings("deprecation")
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor edit(Context context) {
		return getPreferences(context).edit();
	}

	public static void commit(SharedPreferences.Editor editor) {
		editor.commit();
	}
}
