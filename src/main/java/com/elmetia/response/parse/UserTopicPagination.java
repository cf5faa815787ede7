/*
 * Holds one page of a user's topics: the server total, the response time and a UserTopicModel per
 * entry in the topics array. create fills a new instance through parseJson, and toJson writes the
 * same keys back for a round trip. The interface counts come from total and the list size.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.model.UserTopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicPagination implements Pagination{
	private int total;
	private ArrayList<UserTopicModel> topics;
	private long time;
	
	public static final UserTopicPagination create(JSONObject jsonObj){
		UserTopicPagination parse = new UserTopicPagination();
		parse.parseJson(jsonObj);
		return parse;
	}
	@Override
	public void parseJson(JSONObject obj){
		// Absent or non-numeric total reads as 0.
		total = obj.optInt("total");
		// A missing time gives 0.
		time = obj.optLong("time");
		JSONArray a = obj.optJSONArray("topics");
		// When topics is absent or not an array the list is left empty instead of null.
		int len = a == null ? 0 : a.length();
		topics = new ArrayList<UserTopicModel>();
		for(int i = 0; i < len; ++i){
			// A non-object element is handed to UserTopicModel.fromJson as null.
			UserTopicModel t = UserTopicModel.fromJson(a.optJSONObject(i));
			topics.add(t);
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject out = new JSONObject();
		try {
			out.put("total", total);
			out.put("time", time);
			JSONArray topicArray = new JSONArray();
			// Covers an instance that never went through parseJson.
			int len = topics == null ? 0 : topics.size();
			for(int i = 0; i < len; ++i){
				topicArray.put(topics.get(i).toJson());
			}
			out.put("topics", topicArray);
		} catch (JSONException e) {
			KTLog.e("YpUserTopicPagination",
					"toJson failed", e);
		}
		return out;
	}
	
	/**
	 * Get topic list.
	 */
	public ArrayList<UserTopicModel> getTopics() {
		return topics;
	}

    @Override
    public int getItemCount() {
        // Number of topics on this page; total 12 with 5 parsed gives 5 here.
        return getTopics() == null ? 0 : getTopics().size();
    }

    @Override
    public long getTimestamp() {
        return getTime();
    }

    /**
	 * Get response time.
	 */
	public long getTime() {
		return time;
	}

    @Override
    public int getTotalCount() {
        return total;
    }
}
