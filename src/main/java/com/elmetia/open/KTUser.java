/*
 * Holds one user's profile fields and, for a leaderboard row, a score and a rank. All of them are
 * plain getters and setters with no checks or defaults, so unset fields are null or 0.
 */
package com.elmetia.open;

/**
 * The user handed to the game: who is logged in, or a leaderboard row.
 */
public class KTUser {

	private String userId;
	private String nickname;
	private String headerUrl;
	private String city;
	private int gender;
	/**
	 * The score is kept as text while the rank is a long, and nothing here converts one to the
	 * other.
	 */
	private String score;
	private long rank;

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

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}
}
