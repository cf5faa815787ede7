package com.elmetia.http;

/**
 * The answer of one request: the body read, or the error that stopped it.
 */
public interface HttpCallback {

	/**
	 * On failure error is set and body is null; status is 0 if no response code was read.
	 */
	public abstract void onFinished(HttpRequestInfo info, int status, byte[] body, Exception error);
}
