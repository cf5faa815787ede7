/*
 * Stand-in for the Facebook Android SDK 3.x; see com.facebook.Session. The share dialog is answered
 * by com.facebook.UiLifecycleHelper.trackPendingDialogCall.
 */
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

/**
 * Gathers the share fields into one line of text and returns a PendingCall whose request code and
 * random call id UiLifecycleHelper answers.
 */
public class FacebookDialog {

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {

		private final int requestCode;
		private final UUID callId = UUID.randomUUID();

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public UUID getCallId() {
			return callId;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {

		private int requestCode;
		private String post = "";

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			post += " link=" + link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			post += " name=" + name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			post += " description=" + description;
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			post += " picture=" + picture;
			return this;
		}

		public ShareDialogBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(requestCode, post);
		}
	}

	private final int requestCode;
	private final String post;

	private FacebookDialog(int requestCode, String post) {
		this.requestCode = requestCode;
		this.post = post;
	}

	/**
	 * Prints the post it is asked to share.
	 */
	public PendingCall present() {
		// Nothing is launched, unlike the SDK, which starts the Facebook app's share activity for
		// a result.
		System.out.println("Facebook share dialog:" + post);
		return new PendingCall(requestCode);
	}
}
