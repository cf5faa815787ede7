/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.android:facebook-android-sdk 3.23.1),
 * whose log-in, Graph requests and share dialog need Facebook's servers and app, which no machine
 * here reaches. Only the members KTPluginFacebook and KTFacebookActivity call. It reads its
 * answers from the <application> meta-data in src/main/AndroidManifest.xml, where a Java system
 * property of the same name (e.g. -Dfacebook.cancel=true) overrides the meta-data:
 *   facebook.account  "ID,NAME,USERNAME"    the user that logs in and that /me answers with
 *   facebook.friends  "ID:NAME;ID:NAME..."  what /me/invitable_friends answers with (no pictures)
 *   facebook.cancel   "true" or "false"     the user cancels the log-in and the share dialog
 * openActiveSession answers at once on the main thread: an opened session with a new token, or,
 * with facebook.cancel, a closed one with an exception. Requests answer on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	final Context context;
	private String accessToken;
	private SessionState state = SessionState.CLOSED;

	private Session(Context context, String accessToken) {
		this.context = context.getApplicationContext();
		this.accessToken = accessToken;
		if (accessToken != null) {
			state = SessionState.OPENED;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * This stub ignores allowLoginUI and always opens a session. With false, the Facebook SDK
	 * opens only from a cached token and otherwise returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session(activity, null);
		activeSession = session;
		final boolean cancel = Boolean.parseBoolean(setting(activity, "facebook.cancel"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					session.state = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(session, session.state, new Exception("Log-in cancelled"));
				} else {
					session.accessToken = UUID.randomUUID().toString();
					session.state = SessionState.OPENED;
					callback.call(session, session.state, null);
				}
			}
		});
		return session;
	}

	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
			final StatusCallback callback) {
		final Session session = new Session(context, accessToken.token);
		activeSession = session;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(session, session.state, null);
				}
			});
		}
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
	}

	/**
	 * The stand-in's log-in starts no activity, so no result is ever its own.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	static String setting(Context context, String name) {
		String value = System.getProperty(name);
		if (value != null) {
			return value;
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
