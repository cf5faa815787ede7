/*
 * Sends one request through a new ApacheHttpLoader, setting the callback before execute runs.
 */
package com.elmetia.http;

public class RequestLauncher{

	public static final void start(ParsedHttpRequestInfo requestInfo, HttpCallback requestListener){
		HttpLoader loader = new ApacheHttpLoader(null);
		loader.setListener(requestListener);
		loader.execute(requestInfo);
	}

}
