package com.elmetia.open;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward the game grants: an item type and an amount, as the server's reward message gives them
 * ({"type_id": ..., "value": ...}).
 */
public class KTRewardItem {

	private String typeId;
	private int value;

	public static KTRewardItem createFromJSON(JSONObject json) throws JSONException {
		KTRewardItem item = new KTRewardItem();
		// getString and getInt throw JSONException when a key is missing. getInt also accepts a
		// numeric string such as "5".
		item.typeId = json.getString("type_id");
		item.value = json.getInt("value");
		return item;
	}

	public String getTypeId() {
		return typeId;
	}

	public int getValue() {
		return value;
	}
}
