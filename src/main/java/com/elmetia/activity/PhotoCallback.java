package com.elmetia.activity;

import android.graphics.Bitmap;

/**
 * Receives what GetPhotoActivity picked: the bitmap and the path of its file, or a null bitmap when
 * nothing was picked.
 */
public interface PhotoCallback {

	/**
	 * The path is null whenever the bitmap is, and also when no file could be kept.
	 */
	void onPhoto(Bitmap bitmap, String path);
}
