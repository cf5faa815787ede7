/*
 * Holds a user's profile, counters, login token, friend summary and linked social accounts.
 * fillFromJson reads them from JSON, toJson writes them back under the same keys, and toKTUser
 * hands a subset to the KTUser type. copy, which clone also calls, makes an independent duplicate,
 * while clear empties the model and drops its table and friends. Social accounts live in snsList,
 * keyed by type; snsType is a separate value set only through setSnsType.
 */
package com.elmetia.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.util.KTLog;
import com.elmetia.core.BaseModel;
import com.elmetia.res.AppResources;
import com.elmetia.open.KTUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements BaseModel, Cloneable {
	public String userToken;
	public String userId;
	public String nickname;
	public String email;
	/**
	 * 0 means unset, 1 male and 2 female, matching how getGenderText maps them.
	 */
	public int gender = 0;
	public String headUrl;
	public String city;
	public int replyCount;
	public int topicCount;
	public int imageCount;
	public int topicFollowCount;
	public int beLikedCount;
	/**
	 * Stored in milliseconds; JSON carries seconds.
	 */
	public long lastLikeDate;
	/**
	 * Derived as the number of entries left in snsList after a fill, not read from JSON.
	 */
	public int snsCount;
	public int password;
	public Friends friends;
	/**
	 * Maps a social account type to its value, and only non-empty values are stored; Hashtable
	 * rejects null keys and values.
	 */
	public Hashtable<String, String> snsList = new Hashtable<String, String>();
	/**
	 * Not read by fillFromJson, not written by toJson and not reset by clear.
	 */
	public String snsType = null;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public static final UserModel fromJson(JSONObject json) {
		UserModel model = new UserModel();
		model.fillFromJson(json);
		return model;
	}

	void fillFromJson(JSONObject json) {
		if (json != null) {
			userId = json.optString("user_id");
			nickname = json.optString("nickname");
			int sex = json.optInt("gender");
			// Values of 3 or more fall back to 0, so 5 becomes 0 while 2 stays 2; negative numbers
			// are kept as they are.
			this.gender = sex >= 3 ? 0 : sex;
			email = json.optString("email");
			headUrl = json.optString("head_url");
			city = json.optString("city");
			replyCount = json.optInt("reply_count");
			topicCount = json.optInt("topic_count");
			topicFollowCount = json.optInt("topic_follow_count");
			imageCount = json.optInt("image_count");
			beLikedCount = json.optInt("be_liked_count");
			lastLikeDate = json.optLong("last_like_date") * 1000;
			userToken = json.optString("user_token");
			password = json.optInt("password");
			JSONObject friendJson = json.optJSONObject("friends");

			// A new Friends is built on each fill, even without a friends object, so friends is
			// set afterwards; in that case count and limit are empty strings.
			Friends newFriends = new Friends();
			newFriends.setCount(friendJson == null ? "" : friendJson.optString("count"));
			newFriends.setLimit(friendJson == null ? "" : friendJson.optString("limit"));
			// requestCount is set only when it is non-empty, otherwise it stays null.
			if (friendJson != null && !TextUtils.isEmpty(friendJson.optString("friendRequestCount"))) {
				newFriends.setRequestCount(friendJson.optString("friendRequestCount"));
			}
			this.friends = newFriends;

			// sns_list
			snsList.clear();
			JSONObject snsJson = json.optJSONObject("sns_list");
			if (null != snsJson && snsJson.length() > 0) {
				Iterator<String> it = snsJson.keys();
				while (it.hasNext()) {
					String k = it.next();
					String v = snsJson.optString(k);
					// Empty values, including missing ones read as empty strings, are skipped, so
					// snsCount counts only non-empty entries.
					if (!TextUtils.isEmpty(v)) {
						snsList.put(k, v);
					}
				}
			}
			this.snsCount = snsList.size();
		}
	}

	public String getSnsId(String snsType) {
		return snsList.get(snsType);
	}

	/**
	 * Needs friends and snsList to be set, as they are after fillFromJson; on a JSONException it
	 * logs and returns the partial object.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_token", userToken);
			json.put("user_id", userId);
			json.put("nickname", nickname);
			json.put("gender", gender);
			json.put("email", email);
			json.put("head_url", headUrl);
			json.put("city", city);
			json.put("reply_count", replyCount);
			json.put("topic_count", topicCount);
			json.put("topic_follow_count", topicFollowCount);
			json.put("image_count", imageCount);
			json.put("be_liked_count", beLikedCount);
			json.put("password", password);
			// Milliseconds go back to seconds, truncated and cast to int.
			json.put("last_like_date", (int) (lastLikeDate / 1000));
			JSONObject friendJson = new JSONObject();
			friendJson.put("count", friends.getCount());
			friendJson.put("limit", friends.getLimit());
			friendJson.put("friendRequestCount", friends.getRequestCount());
			json.put("friends", friendJson);
			JSONObject snsJson = new JSONObject();
			Enumeration<String> keys = snsList.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				snsJson.put(key, snsList.get(key));
			}
			json.put("sns_list", snsJson);
		} catch (JSONException e) {
			KTLog.e("UserModel", "toJson failed", e);
		}
		return json;
	}

	/**
	 * The list is a new copy of the keys, and its order follows the hash table's iteration rather
	 * than the JSON order.
	 */
	public ArrayList<String> getSnsTypes() {
		Set<String> keys = snsList.keySet();
		ArrayList<String> types = new ArrayList<String>();
		if (null != keys) {
			for (String type : keys) {
				types.add(type);
			}
		}
		return types;
	}

	public void setSnsType(String type) {
		this.snsType = type;
	}

	public String getSnsType() {
		return this.snsType;
	}

	/**
	 * Any gender other than 1 and 2 shows the unset text; a Context is needed to resolve the
	 * string resource.
	 */
	public String getGenderText(Context context) {
		int textId = AppResources.StringIds.gender_unset;
		if(gender == 1){
			textId = AppResources.StringIds.gender_male;
		}else if(gender == 2){
			textId = AppResources.StringIds.gender_female;
		}
		return context.getString(textId);
	}
	@Override
	public String getId() {
		return userId;
	}

	/**
	 * Afterwards snsList and friends are null, so methods that read them must not be called on
	 * this instance; snsType is left unchanged.
	 */
	public void clear() {
		userToken = null;
		userId = null;
		nickname = null;
		email = null;
		headUrl = null;
		city = null;
		replyCount = 0;
		topicCount = 0;
		imageCount = 0;
		topicFollowCount = 0;
		beLikedCount = 0;
		lastLikeDate = 0;
		snsCount = 0;
		password = 0;
		gender = 0;
		if (null != snsList) {
			snsList.clear();
			snsList = null;
		}
		if (null != friends) {
			friends.clear();
			friends = null;
		}
	}

	public UserModel() {
		gender = 0;
	}

	/**
	 * An inner class, so each instance is tied to the UserModel that created it; its clear()
	 * resets count and limit but not requestCount.
	 */
	public class Friends {
		private String count;
		private String limit;
		private String requestCount = null;

		public String getLimit() {
			return limit;
		}

		public void setLimit(String limit) {
			this.limit = limit;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public void setRequestCount(String requestCount) {
			this.requestCount = requestCount;
		}

		public String getRequestCount() {
			return requestCount;
		}

		public void clear() {
			limit = null;
			count = null;
		}
	};

	/**
	 * Returns null if cloning fails; callers of clone() will get that null instead of an
	 * exception. The copy has its own sns table and friends, so clearing or refilling it leaves
	 * this model as it is.
	 */
	public UserModel copy() {
		UserModel userModel = null;
		try {
			// super.clone copies every field shallowly, so the table and friends are replaced just
			// below, while strings stay shared.
			userModel = (UserModel) super.clone();
			userModel.snsList = snsList == null ? null : new Hashtable<String, String>(snsList);
			if (friends != null) {
				// Created through the copy so the new Friends belongs to the copy rather than to
				// this model.
				userModel.friends = userModel.new Friends();
				userModel.friends.setCount(friends.getCount());
				userModel.friends.setLimit(friends.getLimit());
				userModel.friends.setRequestCount(friends.getRequestCount());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return userModel;
	}

	/**
	 * Passes on only city, gender, head url, nickname and user id; counters, token and sns data
	 * are not carried over.
	 */
	public KTUser toKTUser() {
		KTUser user = new KTUser();
		user.setCity(city);
		user.setGender(gender);
		user.setHeaderUrl(headUrl);
		user.setNickname(nickname);
		user.setUserId(userId);
		return user;
	}
}
