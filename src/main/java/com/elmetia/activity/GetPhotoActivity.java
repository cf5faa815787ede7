package com.elmetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.lanvotec.resources.ImageLimits;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the device's gallery and hands the picked image to PhotoCallbackHolder.callback, decoded
 * within ImageLimits and, with the extra need_crop, cropped to its centred square. A cancelled or
 * unreadable pick hands a null bitmap. The activity shows nothing of its own and then finishes.
 */
public class GetPhotoActivity extends Activity {

	private static final String TAG = "GetPhotoActivity";

	/**
	 * Tags the gallery request started in onCreate.
	 */
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created activity waits for the gallery it has already opened.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both stay null for a cancelled or unreadable pick. A bitmap whose copy cannot be written
		// still goes out, with a null path.
		Bitmap bitmap = null;
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			try {
				byte[] bytes = readAll(uri);
				// The limits are read from this activity's context before the decode uses them.
				ImageLimits.init(this);
				bitmap = BitmapUtil.optimizeBitmap(bytes, ImageLimits.maxImageWidth, ImageLimits.maxImageHeight);
				if (bitmap != null && getIntent().getBooleanExtra("need_crop", false)) {
					// Centred square crop. For example, 800x600 gives side 600 and offsets (100,
					// 0).
					int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
					bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
							(bitmap.getHeight() - side) / 2, side, side);
				}
				// Pages keep the path (a topic draft reopens its images from it), so a gallery
				// image without a file of its own is copied into the cache folder.
				path = "file".equals(uri.getScheme()) ? uri.getPath() : saveCopy(uri, bytes);
			} catch (IOException e) {
				KTLog.e(TAG, "cannot read " + uri, e);
			}
		}
		// Runs for every result, cancelled or not, so the page always hears back once.
		PhotoCallbackHolder.callback.onPhoto(bitmap, path);
		finish();
	}

	private byte[] readAll(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Ends at end of stream, where read returns -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closed even when a read throws.
			in.close();
		}
	}

	private String saveCopy(Uri uri, byte[] bytes) throws IOException {
		// The file is named from the uri's key, so picking the same uri again rewrites the same
		// file.
		File file = new File(getCacheDir(), BitmapUtil.generateKey(uri.toString()));
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return file.getPath();
	}
}
