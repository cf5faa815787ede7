/*
 * Holds one loader's load flags and the listener that BaseImageLoader passes to the cache. loading
 * and success are written by that listener.
 */
package com.elmetia.image;

import com.lanvotec.util.bitmap.BitmapLoadListener;

public class ImageLoadState {

	private boolean success;
	private boolean loading;
	private int attempts;
	private int maxAttempts = 3;
	private BitmapLoadListener listener;

	public BitmapLoadListener getListener() {
		return listener;
	}

	public void setListener(BitmapLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * True only while no load is in progress and attempts is at most maxAttempts, which starts at
	 * 3.
	 */
	public boolean canRetry() {
		return !isLoading() && attempts <= maxAttempts;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean isLoading) {
		this.loading = isLoading;
	}
}
