/*
 * Provides image helpers: hashing a url into a cache key, decoding an image scaled down to fit a
 * box, JPEG encoding, scaling, and masking into rounded-corner or bordered-circle shapes. Decoding
 * reads the bounds first and picks a power-of-two sample size from them, so an oversized image is
 * not loaded at full size. The shape helpers paint a mask and then draw the source with SRC_IN, so
 * only the pixels inside the mask survive.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvotec.util.DigestUtil;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * File-safe cache key of a url.
	 */
	public static String generateKey(String url) {
		// The key is 32 hex characters of MD5, so any url maps to a fixed-length key with no path
		// characters.
		return DigestUtil.digest(url);
	}

	/**
	 * Decodes the file within maxW x maxH, halving the size as often as needed; null on failure.
	 */
	public static Bitmap optimizeBitmap(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, and the second pass decodes the
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, maxW, maxH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap optimizeBitmap(byte[] data, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, maxW, maxH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int maxW, int maxH) {
		int sample = 1;
		// For example, a 4000x3000 image into 1000x1000: samples 1 and 2 are still too big, and 4
		// gives 1000x750, which fits. If the bounds pass fails, outWidth stays -1 and the sample
		// stays 1.
		while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
			sample *= 2;
		}
		return sample;
	}

	public static byte[] bitmapToJpeg(Bitmap bitmap) {
		return bitmapToJpeg(bitmap, 100);
	}

	public static byte[] bitmapToJpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparent areas do not survive the encoding.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public static Bitmap changeSize(Bitmap bitmap, float scale) {
		// For example, scale 0.5 on a 101x50 bitmap rounds to 51x25.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps the source pixels only where the rounded rect was drawn, so the corners
		// come out transparent.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The largest centred circle of the bitmap, ringed by a border of the given width and colour.
	 */
	public static Bitmap createCircleBitmapWithBorder(Bitmap bitmap, int borderWidth, int color) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = size / 2f;
		// The mask circle is inset by borderWidth so the picture stops where the border begins.
		canvas.drawCircle(r, r, r - borderWidth, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		// For example, 200x100 gives size 100, left 50 and top 0, so the middle square is cropped
		// out.
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(color);
		// A stroke of width borderWidth centred on r - borderWidth/2 covers from r - borderWidth
		// to r, meeting both the picture's edge and the bitmap's edge. The xfermode was cleared
		// first so the stroke paints normally.
		canvas.drawCircle(r, r, r - borderWidth / 2f, paint);
		return output;
	}
}
