package com.elmetia.core;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.http.HttpManager;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;

/**
 * The text shown for a failed request: the SDK's own text for the codes it knows, else the
 * server's message.
 */
public class ErrorMessages {

	public static String getMessage(ResponseObject response) {
		return getMessage(response.getErrorCode(), response.getMessage());
	}

	public static String getMessage(int code, String description) {
		Context context = AppContext.getContext();
		// Known codes win even when the server sent a message. 10102 and 10104 share the token
		// text.
		if (code == 10101) {
			return context.getString(AppResources.StringIds.errorCode10101);
		}
		if (code == 10102 || code == 10104) {
			return context.getString(AppResources.StringIds.tokenErrorTip);
		}
		// A network failure or an empty message gets the general network text.
		if (code == HttpManager.ERROR_NETWORK || TextUtils.isEmpty(description)) {
			return context.getString(AppResources.StringIds.networkError);
		}
		return description;
	}
}
