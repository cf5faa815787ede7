package com.elmetia.http;

import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseParser;

/**
 * A request that knows how its answer is turned into a result: the request id, the parser and
 * the listener that gets the answer.
 */
public class ParsedHttpRequestInfo extends HttpRequestInfo {

	private int requestId;
	private ResponseParser parser;
	private ResponseListener listener;

	public ParsedHttpRequestInfo(String url) {
		super(url);
	}

	/**
	 * Until this is called the id is 0 and the parser and listener are null.
	 */
	public void configure(int requestId, ResponseParser parser, ResponseListener listener) {
		this.requestId = requestId;
		this.parser = parser;
		this.listener = listener;
	}

	public int getRequestId() {
		return requestId;
	}

	public ResponseParser getParser() {
		return parser;
	}

	public ResponseListener getListener() {
		return listener;
	}
}
