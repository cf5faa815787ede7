/*
 * Drives ImagePicker.pickImage end to end. It must start GetPhotoActivity, which in turn asks a
 * gallery for an image with GET_CONTENT. The test answers that request with a file URI for a small
 * PNG. It then expects the callback to get the decoded bitmap and the file's path, and the photo
 * activity to finish.
 */
package com.elmetia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.elmetia.activity.GetPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

	/**
	 * Set by the callback; the checks at the end read this and the path.
	 */
	private Bitmap picked;

	private String pickedPath;

	@Test
	public void imagePickedInTheGalleryReachesTheCallback() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		ImagePicker.pickImage(page, false, new ImagePicker.Callback() {
			@Override
			public void onImagePicked(byte fromType, Bitmap bitmap, String filePath) {
				picked = bitmap;
				pickedPath = filePath;
			}
		});
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(GetPhotoActivity.class.getName(), started.getComponent().getClassName());
		// Built from the exact intent ImagePicker started, so it sees whatever extras the picker
		// put there.
		GetPhotoActivity photo = Robolectric.buildActivity(GetPhotoActivity.class, started).setup().get();
		Intent gallery = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());

		File file = new File(page.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 6x4 bitmap, so the width and height checks can tell that the bitmap handed back
			// was decoded from this file.
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the gallery request it made, so the activity's result handler sees a matching
		// request with RESULT_OK and the file URI.
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Runs anything the result handler posted to the main thread before the callback fields
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(6, picked.getWidth());
		assertEquals(4, picked.getHeight());
		assertEquals(file.getPath(), pickedPath);
		assertTrue(photo.isFinishing());
	}
}
