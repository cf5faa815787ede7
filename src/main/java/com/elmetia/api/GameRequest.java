/*
 * Adds the game id and an "os" value of "android" to every request, then hands over to the shared
 * parameters that HttpRequest adds.
 */
package com.elmetia.api;

import android.content.Context;

import com.elmetia.http.HttpRequest;
import com.elmetia.http.ParsedHttpRequestInfo;
import com.elmetia.model.AppConfig;

public class GameRequest extends HttpRequest {
	@Override
	protected void addRequestParams(Context context, ParsedHttpRequestInfo httpConnInfo) {
		httpConnInfo.putParam("gameid", String.valueOf(AppConfig.gameId));
		httpConnInfo.putParam("os", "android");
		this.addExtraParams(httpConnInfo);
		if (httpConnInfo.hasBody()) {
			// Concatenating with "" replaces the body with its String form. This step is skipped
			// when the request has no body.
			httpConnInfo.setBody("" + httpConnInfo.getBody());
		}
		super.addCommonParams(context, httpConnInfo, false);
	}

	private void addExtraParams(ParsedHttpRequestInfo httpConnInfo) {
	}
	
	
}
