package com.elmetia.core;

import com.elmetia.api.ApiClient;
import com.elmetia.manager.NewsNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.response.parse.RequestCountPagination;

/**
 * Polls the server for friend requests while a user is logged in: "news" is a request not seen
 * yet.
 */
public class CoreMessage extends Poller implements ResponseListener {

	private static CoreMessage instance;

	private boolean news;
	/**
	 * The time of the latest request seen, sent with each check. It starts at 0.
	 */
	private long time;

	public static CoreMessage getInstance() {
		if (instance == null) {
			instance = new CoreMessage();
		}
		return instance;
	}

	public boolean hasNews() {
		return news;
	}

	/** The user has seen the requests. */
	public void setUnreadVisible(boolean visible) {
		// false clears the flag. true sets it just as a poll with requests does.
		news = visible;
	}

	@Override
	protected void check() {
		ApiClient.getInstance().checkFriendshipRequests("" + AppConfig.gameId, UserManager.getInstance().getToken(), "" + time, this);
	}

	@Override
	public void onResponse(ResponseObject response) {
		RequestCountPagination count = response.isSuccess() ? (RequestCountPagination) response.getResult() : null;
		// A failed poll or a zero count leaves time and news alone, so a flag stays set until
		// setUnreadVisible(false).
		if (count != null && count.getRequestCount() > 0) {
			time = count.getTime();
			news = true;
			NewsNotifier.getInstance().notifyHasNews(true);
		}
	}
}
