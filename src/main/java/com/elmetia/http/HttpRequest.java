package com.elmetia.http;

import android.content.Context;

public class HttpRequest {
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
