/*
 * Models a user's post or gallery entry like the plain topic model, picking fields by the JSON
 * type, and also carries the post's last reply as a TopicReplyModel. toJson writes all fields
 * back, with images under both image keys and the last reply nested. Times are kept in
 * milliseconds in memory and in seconds in JSON. Unlike the plain topic model it has no pinned or
 * locked flags and exposes only getters.
 */
package com.elmetia.model;

import com.lanvotec.util.KTLog;
import com.elmetia.core.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子的信息模型
 * 
 */
public class UserTopicModel implements BaseModel {
	/**
	 * topic or promotion after a fill; any other type leaves every field at its default.
	 */
	private String type;
	// ----------画廊结构----------
	// 下载地址
	private String downloadUrl;
	// 画廊图片地址
	private String iconUrl;
	// 标题
	private String title;
	private String description;
	// 画廊类型
	private String subtype;
	// 平台
	private String platform;
	// ----------帖子结构----------
	private long topicId;
	private UserModel creator;
	private String content;
	private long createTime;
	private long modifyTime;
	private int likeCount; // 点赞数
	private int downCount;
	private ArrayList<String> images; // url
	private int replyCount;
	/** 最后一条回复 */
	private TopicReplyModel lastReply;

	public static UserTopicModel fromJson(JSONObject json) {
		UserTopicModel model = new UserTopicModel();
		model.fillFromJson(json);
		return model;
	}

	/**
	 * Fields are not reset first, so a repeat fill keeps whatever the new branch does not set.
	 */
	void fillFromJson(JSONObject json) {
		if (null != json) {
			if ("topic".equals(json.optString("type"))) { // 帖子
				type = "topic";
				platform = json.optString("platform");
				topicId = json.optLong("topic_id");
				JSONObject userJson = json.optJSONObject("creator");
				if (userJson != null) {
					creator = UserModel.fromJson(userJson);
				}
				content = json.optString("content");
				likeCount = json.optInt("like_count");
				downCount = json.optInt("down");
				// Seconds become milliseconds, e.g. 1500000000 becomes 1500000000000; toJson
				// divides them back.
				createTime = json.optLong("create_time") * 1000;
				modifyTime = json.optLong("modify_time") * 1000;
				// No array gives an empty list; each element is read as an object, and its url is
				// appended in order.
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
				replyCount = json.optInt("reply_count");
				JSONObject lastReplyObj = json.optJSONObject("last_reply");
				// Called even when last_reply is absent. fromJson then skips the fill, so
				// lastReply becomes an empty reply rather than null, and toJson will write it.
				lastReply = TopicReplyModel.fromJson(lastReplyObj);
			} else if ("promotion".equals(json.optString("type"))) { // 画廊
				type = "promotion";
				iconUrl = json.optString("icon_url");
				title = json.optString("title");
				description = json.optString("description");
				subtype = json.optString("subtype");
				downloadUrl = json.optString("download_url");
				// Gallery entries take their pictures from screenshots into the same images list
				// and get no lastReply.
				JSONArray imageArray = json.optJSONArray("screenshots");
				int imageLen = 0;
				if (null != imageArray) {
					imageLen = imageArray.length();
				}
				images = new ArrayList<String>();
				for (int i = 0; i < imageLen; ++i) {
					String url = imageArray.optJSONObject(i).optString("url");
					images.add(url);
				}
			}
		}
	}

	/**
	 * A JSONException is logged and the partly filled object is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("download_url", downloadUrl);
			json.put("icon_url", iconUrl);
			json.put("title", title);
			json.put("description", description);
			json.put("subtype", subtype);
			json.put("platform", platform);
			json.put("topic_id", topicId);
			if (creator != null) {
				json.put("creator", creator.toJson());
			}
			json.put("content", content);
			json.put("like_count", likeCount);
			json.put("down", downCount);
			json.put("create_time", (int) (createTime / 1000));
			json.put("modify_time", (int) (modifyTime / 1000));
			int len = images == null ? 0 : images.size();
			JSONArray imgArr = new JSONArray();
			for (int i = 0; i < len; i++) {
				JSONObject o = new JSONObject();
				o.put("url", images.get(i));
				imgArr.put(o);
			}
			// Written under both keys so the topic branch (images) and the promotion branch
			// (screenshots) can each read it back.
			json.put("images", imgArr);
			json.put("screenshots", imgArr);
			json.put("reply_count", replyCount);
			if (lastReply != null) {
				json.put("last_reply", lastReply.toJson());
			}
		} catch (JSONException e) {
			KTLog.e("UserTopicModel", "toJson failed", e);
		}
		return json;
	}

	/**
	 * Gives "0" when no topic id was read.
	 */
	@Override
	public String getId() {
		return String.valueOf(topicId);
	}

	public TopicReplyModel getLastReply() {
		return lastReply;
	}

	public UserModel getCreator() {
		return creator;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public long getTopicId() {
		return topicId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}
