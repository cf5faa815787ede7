package com.elmetia.http;

/**
 * Sends one request and reports its answer to the callback.
 */
public interface HttpLoader {

	public abstract void setListener(HttpCallback requestListener);

	/**
	 * The answer goes only to the listener set before this call.
	 */
	public abstract void execute(HttpRequestInfo info);
}
