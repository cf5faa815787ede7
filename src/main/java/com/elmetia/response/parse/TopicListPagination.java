/*
 * Holds one page of topics from a response: the server's total, the response time and a TopicModel
 * per element of the topics array. create makes an instance and fills it through parseJson, and
 * toJson writes the same three keys back so a page can be stored and read again. The Pagination
 * counts come from the stored total and from the list size.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.model.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListPagination implements Pagination{
	private int total;
	private ArrayList<TopicModel> topics;
	private long time;
	
	public static final TopicListPagination create(JSONObject jsonObj){
		TopicListPagination parse = new TopicListPagination();
		parse.parseJson(jsonObj);
		return parse;
	}
	
	@Override
	public void parseJson(JSONObject obj){
		// A missing or non-numeric total becomes 0.
		total = obj.optInt("total");
		// A missing time gives 0.
		time = obj.optLong("time");
		JSONArray a = obj.optJSONArray("topics");
		// A missing or non-array topics value gives an empty list, so after parseJson the list is
		// never null.
		int len = a == null ? 0 : a.length();
		topics = new ArrayList<TopicModel>();
		for(int i = 0; i < len; ++i){
			// A non-object element makes optJSONObject return null, which is passed to
			// TopicModel.fromJson as is.
			TopicModel t = TopicModel.fromJson(a.optJSONObject(i));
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
			// The null check covers an instance built without parseJson, where topics is still
			// null.
			int len = topics == null ? 0 : topics.size();
			for(int i = 0; i < len; ++i){
				topicArray.put(topics.get(i).toJson());
			}
			out.put("topics", topicArray);
		} catch (JSONException e) {
			KTLog.e("YpTopicPagination",
					"toJson failed", e);
		}
		return out;
	}
	
	/**
	 * Get total number of topics.
	 * @return int, total number of topics
	 */
	public int getTotal() {
		return total;
	}
	
	/**
	 * Set total number of topics.
	 * @param total int, total number of topics.
	 */
	public void setTotal(int total){
		this.total = total;
	}
	
	/**
	 * Get topic list.
	 * @return list of topic model
	 */
	public ArrayList<TopicModel> getTopics() {
		return topics;
	}

    @Override
    public int getItemCount() {
        // Counts only the topics on this page; with total 57 and 20 parsed topics, getTotalCount
        // gives 57 and this gives 20.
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
