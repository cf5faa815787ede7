/*
 * Stand-in for the Facebook Android SDK 3.x; see Session.
 */
package com.facebook;

public class Response {

	private final String rawResponse;

	Response(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	/**
	 * The answer's JSON, or null when there is none.
	 */
	public String getRawResponse() {
		return rawResponse;
	}
}
