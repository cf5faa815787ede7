package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/**
 * Callback of an image load, called on the main thread; each user overrides what it needs.
 */
public abstract class BitmapLoadListener {

	/**
	 * None of these is abstract. A subclass that overrides nothing just ignores every event.
	 */
	public void onLoadStarted() {
	}

	public void onLoaded(Bitmap bitmap) {
	}

	public void onFailed() {
	}
}
