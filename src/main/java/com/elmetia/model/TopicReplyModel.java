/*
 * Models a reply to a post, read from JSON and written back under the same keys by toJson. Unlike
 * the topic models it has no type switch, so every field is read on each fill. It uses UserModel
 * for the creator and TopicModel for the post the reply belongs to, nesting their JSON in both
 * directions. Time is kept in milliseconds in memory and in seconds in JSON.
 */
package com.elmetia.model;

import com.lanvotec.util.KTLog;
import com.elmetia.core.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回帖的信息模型
 * 
 */
public class TopicReplyModel implements BaseModel {
	private String replyId;
	private long topicId;
	private String content;
	private int likeCount; // 点赞数
	private int dislikeCount;
	private ArrayList<String> images; // url
	private UserModel creator;
	private long createTime;
	/** 表示评论所在的帖子 */
	private TopicModel topic;

	public static final TopicReplyModel fromJson(JSONObject json) {
		TopicReplyModel model = new TopicReplyModel();
		model.fillFromJson(json);
		return model;
	}

	void fillFromJson(JSONObject json) {
		if (null != json) {
			// Missing keys give an empty replyId and a zero topicId and counts; a null object
			// leaves everything unset, including images.
			replyId = json.optString("reply_id");
            topicId = json.optLong("topic_id");
			content = json.optString("content");
			
			JSONObject userJson = json.optJSONObject("creator");
			if (userJson != null) {
				creator = UserModel.fromJson(userJson);
			}
			// Seconds become milliseconds, e.g. 1500000000 becomes 1500000000000.
			createTime = json.optLong("create_time") * 1000;
			likeCount = json.optInt("like_count");
			dislikeCount = json.optInt("dislike_count");
			// Follows the same image rule as the topic models: no array means an empty list, and
			// each element is read as an object with a url.
			JSONArray imageArray = json.optJSONArray("images");
			int imageLen = 0;
			if (null != imageArray) {
				imageLen = imageArray.length();
			}
			images = new ArrayList<String>();
			for (int i = 0; i < imageLen; ++i) {
				String url = imageArray.optJSONObject(i).optString("url");
				images.add(url);
			}
			// topic
			JSONObject topicJson = json.optJSONObject("topic");
			// The nested post is parsed by TopicModel, so it stays mostly empty unless its own
			// type is topic or promotion.
			if(topicJson != null){
				this.topic = TopicModel.fromJson(topicJson);
			}
		}
	}

	/**
	 * On a JSONException the error is logged and the object built so far is returned; creator and
	 * topic are written only when they are present.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("reply_id", replyId);
			json.put("topic_id", topicId);
			json.put("content", content);
			if (creator != null) {
				json.put("creator", creator.toJson());
			}
			json.put("create_time", (int) (createTime / 1000));
			json.put("like_count", likeCount);
			json.put("dislike_count", dislikeCount);
			int len = images == null ? 0 : images.size();
			JSONArray imgArr = new JSONArray();
			for (int i = 0; i < len; i++) {
				JSONObject o = new JSONObject();
				o.put("url", images.get(i));
				imgArr.put(o);
			}
			json.put("images", imgArr);
			
			// topic
			if(topic != null){
				json.put("topic", topic.toJson());
			}
		} catch (JSONException e) {
			KTLog.e("TopicReplyModel", "toJson failed", e);
		}
		return json;
	}

	public String getReplyId() {
		return replyId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public String getContent() {
		return content;
	}

	public UserModel getCreator() {
		return creator;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Keyed by the reply id string, not by topicId.
	 */
	@Override
	public String getId() {
		return replyId;
	}

	public long getTopicId() {
		return topicId;
	}

}
