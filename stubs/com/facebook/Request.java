/*
 * Stand-in for the Facebook Android SDK 3.x; see Session. Answers "me" from facebook.account and
 * "/me/invitable_friends" from facebook.friends, for an opened session; anything else gets a
 * Response without JSON.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers on the main thread from local settings instead of the Graph API; a me request goes to
 * its GraphUserCallback, with a null user when there is no answer.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private GraphUserCallback userCallback;

	/**
	 * The parameters and HTTP method are ignored here, unlike the SDK, which sends them with the
	 * Graph request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String raw = null;
				try {
					raw = answer();
				} catch (JSONException e) {
					// a setting that is not in its format gives no answer
				}
				Response response = new Response(raw);
				if (userCallback == null) {
					callback.onCompleted(response);
				} else {
					userCallback.onCompleted(raw == null ? null : user(raw), response);
				}
			}
		});
	}

	private static GraphUser user(String raw) {
		final JSONObject me;
		try {
			me = new JSONObject(raw);
		} catch (JSONException e) {
			return null;
		}
		return new GraphUser() {
			public String getId() {
				return me.optString("id", null);
			}

			public String getName() {
				return me.optString("name", null);
			}

			public String getUsername() {
				return me.optString("username", null);
			}
		};
	}

	private String answer() throws JSONException {
		if (session == null || !session.isOpened()) {
			return null;
		}
		String account = Session.setting(session.context, "facebook.account");
		if ("me".equals(graphPath) && account != null) {
			String[] me = account.split(",", 3);
			return new JSONObject().put("id", me[0]).put("name", me.length > 1 ? me[1] : null)
					.put("username", me.length > 2 ? me[2] : null).toString();
		}
		if ("/me/invitable_friends".equals(graphPath)) {
			JSONArray data = new JSONArray();
			String friends = Session.setting(session.context, "facebook.friends");
			for (String friend : friends == null || friends.isEmpty() ? new String[0] : friends.split(";")) {
				String[] f = friend.split(":", 2);
				// no picture: nothing here serves Facebook's images
				JSONObject url = new JSONObject().put("url", "");
				data.put(new JSONObject().put("id", f[0]).put("name", f[1]).put("picture", new JSONObject().put("data", url)));
			}
			return new JSONObject().put("data", data).toString();
		}
		return null;
	}
}
