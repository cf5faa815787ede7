package com.elmetia.core;

import com.elmetia.api.ApiClient;
import com.elmetia.manager.StatusNotifier;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicStats;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;

/**
 * Polls the server for what is new on the user's topics (replies, likes) while a user is logged
 * in, and tells the status listeners.
 */
public class CoreState extends Poller implements ResponseListener {

	private static CoreState instance;

	private final UserStatus status = new UserStatus();
	private final Settings settings = new Settings();
	/**
	 * "0" for the first poll; after that, the time the server last returned.
	 */
	private String time = "0";

	public static CoreState getInstance() {
		if (instance == null) {
			instance = new CoreState();
		}
		return instance;
	}

	public UserStatus getStatus() {
		return status;
	}

	public Settings getSettings() {
		return settings;
	}

	@Override
	protected void check() {
		ApiClient.getInstance().queryStateMessages("" + AppConfig.gameId, time, null, this);
	}

	@Override
	public void onResponse(ResponseObject response) {
		TopicStats stats = response.isSuccess() ? (TopicStats) response.getResult() : null;
		// A failed poll keeps time and status, and listeners are told only of a result.
		if (stats != null) {
			time = stats.getTime();
			status.update(stats);
			StatusNotifier.getInstance().notifyStatus(status);
		}
	}

	/** Marks itself dirty when the status changes while a page that shows it is open. */
	public static class Settings implements StatusNotifier.StatusListener {

		private boolean dirty;

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		@Override
		public boolean onStatusChanged(UserStatus status) {
			// Any change marks it dirty, whatever it is. Only setDirty(false) clears it.
			dirty = true;
			return false;
		}
	}
}
