package com.elmetia.activity;

/**
 * Carries GetPhotoActivity's result to the page that started it: the callback set last gets it.
 */
public class PhotoCallbackHolder {

	/**
	 * A single static slot: each assignment replaces the earlier page's callback, and that page
	 * then hears nothing.
	 */
	public static PhotoCallback callback;
}
