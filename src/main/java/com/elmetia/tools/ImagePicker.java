package com.elmetia.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoCallbackHolder;
import com.elmetia.friends.ViewBase;

/**
 * Picks an image from the device's gallery through GetPhotoActivity and hands it to a Callback on
 * the main thread; a cancelled pick hands a null bitmap.
 */
public class ImagePicker {

	/**
	 * The only source this picker reports to Callback.onImagePicked.
	 */
	private static final byte FROM_GALLERY = 0;

	public interface Callback {
		void onImagePicked(byte fromType, Bitmap bitmap, String filePath);
	}

	/**
	 * Drops a ChoicePopup with the given lists from the anchor; a choice opens the gallery.
	 */
	public static void showChooser(final Activity activity, View anchor, ViewBase page, boolean photoSources,
			boolean genders, final Callback callback) {
		// Every choice opens the gallery without crop. The which and text values are not used.
		ChoicePopup.show(activity, anchor, page, photoSources, genders, new ChoicePopup.OnChoiceListener() {
			@Override
			public void onChoice(int which, String text) {
				pickImage(activity, false, callback);
			}
		});
	}

	/**
	 * Opens the gallery; with needCrop the picked image is cropped to its centred square.
	 */
	public static void pickImage(Activity activity, boolean needCrop, final Callback callback) {
		// The callback sits in one static slot, so a second pick started before the first returns
		// replaces the first callback.
		PhotoCallbackHolder.callback = new PhotoCallback() {
			@Override
			public void onPhoto(Bitmap bitmap, String path) {
				callback.onImagePicked(FROM_GALLERY, bitmap, path);
			}
		};
		Intent intent = new Intent(activity, GetPhotoActivity.class);
		intent.putExtra("need_crop", needCrop);
		activity.startActivity(intent);
	}
}
