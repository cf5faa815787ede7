/*
 * Reads on/off switches for where a store trigger is shown from the nested
 * storeconfig.display_storetrigger_in object into five boolean flags. It carries no list or time,
 * so toJson returns null and every count and timestamp is 0.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfigPagination implements Pagination{
	private boolean mainPage;
	private boolean profile;
	private boolean userPage;
	private boolean discussion;
	private boolean screenshot;
	public static final StoreConfigPagination create(JSONObject jsonObj){
		StoreConfigPagination parse = new StoreConfigPagination();
		parse.parseJson(jsonObj);
		return parse;
	}
	@Override
	public void parseJson(JSONObject jsonObj) {
		try {
			// If either nested object is missing, getJSONObject throws before any flag is set, and
			// all five flags stay false.
			JSONObject obj = jsonObj.getJSONObject("storeconfig").getJSONObject("display_storetrigger_in");
			// Only the exact string "on" sets a flag; a missing key gives an empty string, so
			// false.
			mainPage = obj.optString("mainpage").equals("on");
			profile = obj.optString("profile").equals("on");
			userPage = obj.optString("userpage").equals("on");
			discussion = obj.optString("discussion").equals("on");
			screenshot = obj.optString("screenshot").equals("on");
		} catch (JSONException e) {
			KTLog.e("YpStoreConfigPagination",
					"parse failed", e);
		}
	}
	@Override
	public JSONObject toJson() {
		return null;
	}
	@Override
	public int getItemCount() {
		return 0;
	}
	@Override
	public long getTimestamp() {
		return 0;
	}
	@Override
	public int getTotalCount() {
		return 0;
	}
}
