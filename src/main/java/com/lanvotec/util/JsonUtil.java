package com.lanvotec.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Parses jsonStr; without a string, json itself is returned. Invalid JSON gives null.
	 */
	public static JSONObject toJsonObject(String jsonStr, JSONObject json) {
		if (TextUtils.isEmpty(jsonStr)) {
			// Null or "" returns json, which may itself be null.
			return json;
		}
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			KTLog.e("KTJsonUtil", "toJsonObject failed", e);
			// Here null means invalid JSON, not a missing string.
			return null;
		}
	}

	/**
	 * The object stored under key; without a key, map itself.
	 */
	public static JSONObject getJsonObject(String key, JSONObject map) {
		if (key == null || map == null) {
			return map;
		}
		// A missing key or a non-object value gives null.
		return map.optJSONObject(key);
	}
}
