/*
 * Stand-in for the Facebook Android SDK 3.x; see Session.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

	final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	/**
	 * Keeps the token only. accessTokenSource is an AccessTokenSource in the SDK; callers pass null.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, Object accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken);
	}
}
