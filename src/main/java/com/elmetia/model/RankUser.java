/*
 * Holds one leaderboard entry as strings read from JSON and turns it into a KTUser, parsing rank
 * and gender into numbers only at that step.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.util.JsonUtil;
import com.elmetia.core.BaseModel;
import com.elmetia.open.KTUser;

import org.json.JSONObject;

/** 
 * 排行榜中的用户,包括排名，分数，和用户信息
 *
 **/
public class RankUser implements BaseModel {
	public String userId;
	public String nickname;
	public String headUrl;
	public String rank;
	public String friendRank;
	public String score;
	public String gender;

	public KTUser toKTUser() {
		KTUser user = new KTUser();
		user.setUserId(userId);
		user.setNickname(nickname);
		user.setHeaderUrl(headUrl);
		user.setScore(score);
		// The global rank wins and friendRank is used only when rank is empty; for example, rank
		// "" and friend_rank "7" give rank 7, and if both are empty the rank is 0.
		String rk = rank;
		if (TextUtils.isEmpty(rank)) {
			rk = friendRank;
		}
		// Long.parseLong and Integer.parseInt throw on non-numeric text, so only empty strings are
		// mapped to 0 here.
		user.setRank(TextUtils.isEmpty(rk) ? 0 : Long.parseLong(rk));
		user.setGender(TextUtils.isEmpty(gender) ? 0 : Integer.parseInt(gender));
		return user;
	}

	/**
	 * The id is the friend rank, not the user id.
	 */
	@Override
	public String getId() {
		return friendRank;
	}

	public void fillFromJson(JSONObject json, String jsonStr) {
		JSONObject user = JsonUtil.toJsonObject(jsonStr, json);
		if (user != null) {
			// 排名
			friendRank = user.optString("friend_rank");
			rank = user.optString("rank");
			// 分数
			score = user.optString("score");

			// 用户信息
			userId = user.optString("user_id");
			nickname = user.optString("nick_name");
			headUrl = user.optString("head_url");
			gender = user.optString("gender");
		}

	}
}
