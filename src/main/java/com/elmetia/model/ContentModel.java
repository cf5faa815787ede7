/*
 * Wraps a single content string read from a JSON object; it has no id, so getId gives null.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import org.json.JSONObject;

public class ContentModel implements BaseModel {
	private String content;

	public static final ContentModel fromJson(JSONObject json) {
		ContentModel model = new ContentModel();
		model.fillFromJson(json);
		return model;
	}

	/**
	 * A null object leaves content null; a missing key gives an empty string.
	 */
	void fillFromJson(JSONObject json) {
		if (null != json) {
			content = json.optString("content");
		}
	}

	@Override
	public String getId() {
		return null;
	}

	public String getContent() {
		return content;
	}
}
