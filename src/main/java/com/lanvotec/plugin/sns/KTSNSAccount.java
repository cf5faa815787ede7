/*
 * Holds one signed-in social-network account as plain strings that plug-ins set and KTSNSUtils
 * stores and reloads.
 */
package com.lanvotec.plugin.sns;

/**
 * A signed-in social-network account, kept by KTSNSUtils.
 */
public class KTSNSAccount {

	/**
	 * The fields are package-private so KTSNSUtils can read and write them directly.
	 * accessTokenSecret, refreshToken and tokenExitTime have setters only and are read nowhere
	 * else.
	 */
	String snsId;
	String userId;
	String accessToken;
	String accessTokenSecret;
	String refreshToken;
	String tokenExitTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * The plug-in name.
	 */
	public String getSnsId() {
		return snsId;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	/**
	 * When the token expires.
	 */
	public void setTokenExitTime(String tokenExitTime) {
		this.tokenExitTime = tokenExitTime;
	}
}
