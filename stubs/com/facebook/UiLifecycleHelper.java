/*
 * Stand-in for the Facebook Android SDK 3.x; see Session. The share dialog it tracks is answered at
 * once, on the main thread, as the Facebook app would: the activity's onActivityResult gets
 * RESULT_OK with the dialog's call id and the completion gesture "post", or "cancel" with
 * facebook.cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.widget.FacebookDialog;

import java.lang.reflect.Method;

public class UiLifecycleHelper {

	private final Activity activity;
	private FacebookDialog.PendingCall pendingCall;

	/**
	 * This stub ignores the callback; the Facebook SDK tells it of the active session's changes.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(final FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
		final Intent data = new Intent().putExtra("com.facebook.platform.extra.COMPLETION_GESTURE",
				Boolean.parseBoolean(Session.setting(activity, "facebook.cancel")) ? "cancel" : "post")
				.putExtra("com.facebook.platform.protocol.CALL_ID", pendingCall.getCallId().toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, pendingCall.getRequestCode(), Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call != null && call.getRequestCode() == requestCode) {
			pendingCall = null;
			callback.onComplete(call, data.getExtras());
		}
	}
}
