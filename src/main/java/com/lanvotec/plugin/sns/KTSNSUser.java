package com.lanvotec.plugin.sns;

/**
 * A social-network user: the signed-in user or a friend.
 */
public class KTSNSUser {

	/**
	 * Fields start null, and gender 0. city and gender have no setters, so they keep those values.
	 */
	private String userId;
	private String nickname;
	private String screenName;
	/**
	 * Matches the snsType that KTSNS takes.
	 */
	private String snsType;
	private String avatarUrl;
	private String city;
	private int gender;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * The plug-in name.
	 */
	public String getSnsType() {
		return snsType;
	}

	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * Null: no plug-in sets it.
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 0: no plug-in sets it.
	 */
	public int getGender() {
		return gender;
	}
}
