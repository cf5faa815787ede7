/*
 * Models one feed item that is either a post ("topic") or a gallery entry ("promotion"), chosen by
 * the JSON type field. fillFromJson fills only the fields of that kind, and toJson writes every
 * field back under the keys fillFromJson reads. The nested creator is read and written through
 * UserModel. Times are kept in milliseconds in memory and in seconds in JSON.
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
 */
public class TopicModel implements BaseModel {
	/**
	 * Only "topic" or "promotion" after a fill; any other JSON type leaves this null and every
	 * field at its default, with images null.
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
	// 置顶
	private int topped;
	// 锁定
	private int locked;

	public static TopicModel fromJson(JSONObject json) {
		TopicModel model = new TopicModel();
		model.fillFromJson(json);
		return model;
	}

	/**
	 * Fields are not reset first, so filling a model that was already used keeps any values the
	 * new JSON's branch does not set.
	 */
	void fillFromJson(JSONObject json) {
		if (null != json) {
			if ("topic".equals(json.optString("type"))) { // 帖子
				type = "topic";
				platform = json.optString("platform");
				topicId = json.optLong("topic_id");

				// creator stays null when the key is missing or its value is not an object.
				JSONObject userJson = json.optJSONObject("creator");
				if (userJson != null) {
					creator = UserModel.fromJson(userJson);
				}
				content = json.optString("content");
				likeCount = json.optInt("like_count");
				downCount = json.optInt("down");
				// JSON gives seconds, which become milliseconds here: 1500000000 becomes
				// 1500000000000. toJson divides them back.
				createTime = json.optLong("create_time") * 1000;
				modifyTime = json.optLong("modify_time") * 1000;
				topped = json.optInt("topped");
				locked = json.optInt("locked");

				// A missing or non-array value yields an empty list rather than null; each element
				// is expected to be an object, and its url is appended in order.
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
			} else if ("promotion".equals(json.optString("type"))) { // 画廊
				type = "promotion";
				iconUrl = json.optString("icon_url");
				title = json.optString("title");
				description = json.optString("description");
				subtype = json.optString("subtype");
				downloadUrl = json.optString("download_url");

				// Gallery pictures come from screenshots instead of images, but they fill the same
				// images list.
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
	 * Writes every field whatever the type; a JSONException stops the remaining puts and is
	 * logged, and the partly filled object is still returned.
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
			json.put("topped", topped);
			json.put("locked", locked);
			if (creator != null) {
				json.put("creator", creator.toJson());
			}
			json.put("content", content);
			json.put("like_count", likeCount);
			json.put("down", downCount);
			// Milliseconds are divided back to seconds, truncated, then cast to int.
			json.put("create_time", (int) (createTime / 1000));
			json.put("modify_time", (int) (modifyTime / 1000));
			int len = images == null ? 0 : images.size();
			JSONArray imgArr = new JSONArray();
			for (int i = 0; i < len; i++) {
				JSONObject o = new JSONObject();
				o.put("url", images.get(i));
				imgArr.put(o);
			}
			// The same array goes under both keys, so fillFromJson finds it through either branch:
			// topic reads images and promotion reads screenshots.
			json.put("images", imgArr);
			json.put("screenshots", imgArr);
			json.put("reply_count", replyCount);
		} catch (JSONException e) {
			KTLog.e("TopicModel", "toJson failed", e);
		}
		return json;
	}

	/**
	 * Returns "0" when no topic id was read, as for a promotion item.
	 */
	@Override
	public String getId() {
		return String.valueOf(topicId);
	}

	public void setId(long id) {
		this.topicId = id;
	}

	public UserModel getCreator() {
		return creator;
	}

	public void setCreator(UserModel creator) {
		this.creator = creator;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the list itself, so changes the caller makes show up in this model.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getTopped() {
		return topped;
	}

	public int getLocked() {
		return locked;
	}
}
