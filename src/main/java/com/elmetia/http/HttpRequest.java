package com.elmetia.http;

import android.content.Context;

public class HttpRequest {
	/**
	 * Adds what every request of this kind carries, then sends it.
	 */
	protected void addRequestParams(Context context, ParsedHttpRequestInfo httpConnInfo) {
		addCommonParams(context, httpConnInfo, true);
	}

	/**
	 * The common parameters are already in the request's map (the API builds them), so this only
	 * sends it.
	 */
	protected void addCommonParams(Context context, ParsedHttpRequestInfo httpConnInfo, boolean needAuth) {
		sendRequest(context, httpConnInfo, needAuth);
	}

	/**
	 * Shortcut that passes needAuth as true.
	 */
	protected void sendRequest(Context context,ParsedHttpRequestInfo httpConnInfo){
		sendRequest(context, httpConnInfo,true);
	}
	
	/**
	 * The needAuth flag is ignored; the request goes to HttpManager the same way whether it is
	 * true or false.
	 */
	protected void sendRequest(Context context,ParsedHttpRequestInfo httpConnInfo,boolean needAuth){
		HttpManager.getInstance().send(context, httpConnInfo);
	}
}
