/*
 * Holds one page of users for a game: the server total, a game id, the response time and a
 * UserModel for each element of the users array. ResponseParser builds it for codes 50003 and
 * 80301. create fills a new instance through parseJson, and toJson writes all four keys back in
 * the same shape.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersPagination implements Pagination{
	private int gameId;
	private int total;
	private long time;
	private ArrayList<UserModel> users;
	
	public static final UsersPagination create(JSONObject jsonObj){
		UsersPagination parse = new UsersPagination();
		parse.parseJson(jsonObj);
		return parse;
	}
	
	@Override
	public void parseJson(JSONObject obj){
		total = obj.optInt("total");
		// A missing game_id reads as 0, just as a missing total or time does.
		gameId = obj.optInt("game_id");
		time = obj.optLong("time");
		JSONArray a = obj.optJSONArray("users");
		// Without a users array the list is empty, not null.
		int len = a == null ? 0 : a.length();
		users = new ArrayList<UserModel>();
		for(int i = 0; i < len; ++i){
			// An element that is not an object is passed on to UserModel.fromJson as null.
			UserModel t = UserModel.fromJson(a.optJSONObject(i));
			users.add(t);
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject out = new JSONObject();
		try {
			out.put("total", total);
			out.put("game_id", gameId);
			out.put("time", time);
			JSONArray userArray = new JSONArray();
			// Guards an instance built without parseJson, where users is still null.
			int len = users == null ? 0 : users.size();
			for(int i = 0; i < len; ++i){
				userArray.put(users.get(i).toJson());
			}
			out.put("users", userArray);
		} catch (JSONException e) {
			KTLog.e("YpUsersPagination",
					"toJson failed", e);
		}
		return out;
	}
	
	/**
	 * get total count
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * get list of users
	 */
	public ArrayList<UserModel> getUsers() {
		return users;
	}

    /**
     * get timestamp
     */
    public long getTime() {
        return time;
    }

    @Override
    public int getItemCount() {
        // Size of this page only; total 100 with 25 users parsed gives 25 here and 100 from
        // getTotalCount.
        return getUsers() == null ? 0 : getUsers().size();
    }

    @Override
    public long getTimestamp() {
        return getTime();
    }

    @Override
    public int getTotalCount() {
        return total;
    }
}
