/*
 * Stores each signed-in account as a JSON string in its own preferences file, keyed by plug-in
 * name. It reads the account back into a KTSNSAccount, and clears it by writing null.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;

import com.lanvotec.util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in accounts in the preference store, one JSON string per key (the plug-in
 * name) in the group "lanvotec_sns_accounts".
 */
public class KTSNSUtils {

	private static final String GROUP = "lanvotec_sns_accounts";

	public static void saveAccount(Context context, KTSNSAccount account, String key) {
		JSONObject json = new JSONObject();
		try {
			// Android's JSONObject.put drops the key when the value is null, so unset fields are
			// simply absent from the stored string.
			json.put("snsId", account.snsId);
			json.put("userId", account.userId);
			json.put("accessToken", account.accessToken);
			json.put("accessTokenSecret", account.accessTokenSecret);
			json.put("refreshToken", account.refreshToken);
			json.put("tokenExitTime", account.tokenExitTime);
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
		PrefUtils.putString(context, GROUP, key, json.toString());
	}

	/**
	 * The account saved under key, or null.
	 */
	public static KTSNSAccount loadAccount(Context context, String key) {
		// A missing or cleared key gives null, so the caller sees no account.
		String saved = PrefUtils.getString(context, GROUP, key, null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			KTSNSAccount account = new KTSNSAccount();
			// The null fallback brings absent keys back as null rather than an empty string.
			account.snsId = json.optString("snsId", null);
			account.userId = json.optString("userId", null);
			account.accessToken = json.optString("accessToken", null);
			account.accessTokenSecret = json.optString("accessTokenSecret", null);
			account.refreshToken = json.optString("refreshToken", null);
			account.tokenExitTime = json.optString("tokenExitTime", null);
			return account;
		} catch (JSONException e) {
			// A stored string that is not valid JSON also counts as no account instead of
			// throwing.
			return null;
		}
	}

	public static void clearAuthorization(Context context, String key) {
		// Putting null removes the key, so a later loadAccount returns null.
		PrefUtils.putString(context, GROUP, key, null);
	}
}
