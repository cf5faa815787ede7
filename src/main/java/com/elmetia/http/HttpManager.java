package com.elmetia.http;

import android.content.Context;
import android.os.Message;

import com.elmetia.net.ManageHub;
import com.elmetia.net.MessageListener;
import com.elmetia.net.ResponseDispatcher;
import com.elmetia.net.ResponseObject;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on background threads and hands each answer, as a ResponseObject, to its
 * listener on the main thread. The server answers with one envelope:
 * {"success": bool, "error_code": int, "message": string, "data": {...}}.
 */
public class HttpManager implements HttpCallback {

	/** The error code of an answer that never came: no connection, or a body that is no envelope. */
	public static final int ERROR_NETWORK = -1;

	private static HttpManager instance;

	/**
	 * The cached pool runs each concurrent request on its own thread, with no limit on their
	 * number.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Built lazily; synchronized so that two threads get the same instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public void send(Context context, final ParsedHttpRequestInfo info) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				RequestLauncher.start(info, HttpManager.this);
			}
		});
	}

	@Override
	public void onFinished(HttpRequestInfo request, int status, byte[] body, Exception error) {
		// send only takes a ParsedHttpRequestInfo, so the cast holds for requests sent through it.
		final ParsedHttpRequestInfo info = (ParsedHttpRequestInfo) request;
		final ResponseObject response;
		JSONObject envelope = null;
		try {
			// A body that is not JSON becomes the error and ends as ERROR_NETWORK. A JSON envelope
			// is used whatever the HTTP status.
			envelope = error == null ? new JSONObject(new String(body, "UTF-8")) : null;
		} catch (Exception e) {
			error = e;
		}
		if (envelope != null) {
			response = new ResponseObject(info.getRequestId(), envelope.optBoolean("success"),
					envelope.optInt("error_code"));
			response.setMessage(envelope.optString("message"));
			response.setJsonData(envelope.optJSONObject("data"));
			response.setParser(info.getParser());
		} else {
			response = new ResponseObject(info.getRequestId(), false, ERROR_NETWORK);
			// Either the exception's text or the status alone, e.g. "HTTP 500".
			response.setMessage(error != null ? error.toString() : "HTTP " + status);
		}
		ManageHub hub = ManageHub.getInstance();
		// With no hub, the answer is dropped and the listener is never called.
		if (hub == null) {
			return;
		}
		hub.send(new MessageListener() {
			@Override
			public void onMessage(Message msg) {
				// Runs on the main thread, through the hub.
				ResponseDispatcher.dispatch(response, info.getListener());
			}
		});
	}
}
