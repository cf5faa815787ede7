/*
 * Reads a single installations value from a response as text and writes it back under the same
 * key. It has no list or time, so the item count, total count and timestamp are all 0.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersCountPagination implements Pagination{
	private String installations;
	public static final UsersCountPagination create(JSONObject jsonObj){
		UsersCountPagination parse = new UsersCountPagination();
		parse.parseJson(jsonObj);
		return parse;
	}
	
	@Override
	public void parseJson(JSONObject obj){
		// A missing key yields an empty string, and a numeric value is kept in its text form.
		installations = obj.optString("installations");
	}

	@Override
	public JSONObject toJson() {
		JSONObject out = new JSONObject();
		try {
			out.put("installations", installations);
		} catch (JSONException e) {
			KTLog.e("YpUsersCountPagination",
					"toJson failed", e);
		}
		return out;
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
