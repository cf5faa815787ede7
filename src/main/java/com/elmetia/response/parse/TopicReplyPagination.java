/*
 * Holds one page of replies on a topic: the server's reply total, the response time and a
 * TopicReplyModel for each element of the replies array. create fills a new instance through
 * parseJson, and toJson writes total, time and replies back in the same shape it reads. The
 * Pagination counts come from the stored total and the list size.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.model.TopicReplyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicReplyPagination implements Pagination{
	private int total;
	private ArrayList<TopicReplyModel> replies;
	private long time;
	
	public static final TopicReplyPagination create(JSONObject jsonObj){
		TopicReplyPagination parse = new TopicReplyPagination();
		parse.parseJson(jsonObj);
		return parse;
	}
	
	@Override
	public void parseJson(JSONObject obj){
		// A missing or non-numeric total becomes 0.
		total = obj.optInt("total");
		// A missing time gives 0.
		time = obj.optLong("time");
		JSONArray a = obj.optJSONArray("replies");
		// No replies array, or a value that is not an array, leaves an empty list rather than
		// null.
		int len = a == null ? 0 : a.length();
		replies = new ArrayList<TopicReplyModel>();
		for(int i = 0; i < len; ++i){
			// Elements that are not objects reach TopicReplyModel.fromJson as null.
			TopicReplyModel t = TopicReplyModel.fromJson(a.optJSONObject(i));
			replies.add(t);
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject out = new JSONObject();
		try {
			out.put("total", total);
			out.put("time", time);
			JSONArray replyArray = new JSONArray();
			// Guards an instance whose parseJson never ran, where replies is still null.
			int len = replies == null ? 0 : replies.size();
			for(int i = 0; i < len; ++i){
				replyArray.put(replies.get(i).toJson());
			}
			out.put("replies", replyArray);
		} catch (JSONException e) {
			KTLog.e("YpTopicReplyPagination",
					"toJson failed", e);
		}
		return out;
	}
	
	/**
	 * Get total number of replies on topic.
	 * @return int, number of replies.
	 */
	public int getTotal() {
		return total;
	}
	
	/**
	 * Get reply list.
	 * @return list of reply model.
	 */
	public ArrayList<TopicReplyModel> getReplies() {
		return replies;
	}

    @Override
    public int getItemCount() {
        // Page size, not the total; 3 replies parsed out of a total of 40 gives 3 here and 40 from
        // getTotalCount.
        return getReplies() == null ? 0 : getReplies().size();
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
