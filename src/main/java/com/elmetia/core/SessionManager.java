package com.elmetia.core;

import com.elmetia.manager.UserManager;
import com.elmetia.net.ResponseObject;
import com.elmetia.response.parse.MessageListPagination;

/**
 * The session's state: whether a user is logged in, and whether the message box has something
 * new.
 */
public class SessionManager {

	private static SessionManager instance;

	private boolean newMessages;

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		// Logged in means UserManager has a current user.
		return UserManager.getInstance().getCurrentUser() != null;
	}

	public boolean hasNewActivity() {
		return newMessages;
	}

	public void setNewMessageFlag(boolean newMessages) {
		this.newMessages = newMessages;
	}

	/** The latest messages: any there are new. */
	public void handleLatestMessages(ResponseObject response) {
		MessageListPagination latest = response.isSuccess() ? (MessageListPagination) response.getResult() : null;
		if (latest != null && latest.getMessages() != null) {
			// A failure or a missing list leaves the flag. An empty list clears it.
			newMessages = !latest.getMessages().isEmpty();
		}
	}
}
