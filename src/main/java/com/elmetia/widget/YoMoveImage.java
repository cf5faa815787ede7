/*
 * Keeps one Matrix as the image matrix: fit resets it to a fitted, centred placement, the scale
 * listener multiplies it around the fingers' focus, and the scroll listener moves it. scale holds
 * the zoom relative to the fitted image and goes back to 1 whenever the bitmap or the view size
 * changes, because either makes the old fit stale.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen image preview: the image fits the view, two fingers zoom it, one finger moves a
 * zoomed image, and a single tap dismisses the preview.
 */
public class YoMoveImage extends ImageView {

	public interface MoveListener {
		void onScaleChanged(float scale);

		void onDismiss();
	}

	/**
	 * The zoom limit, relative to the fitted image.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();

	private final ScaleGestureDetector scaleDetector;

	private final GestureDetector gestureDetector;

	private MoveListener moveListener;

	/** Zoom relative to the fitted image. */
	private float scale = 1f;

	public YoMoveImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped to 1..4, and the matrix is scaled by the ratio next/scale so it ends at
				// next: scale 2 with factor 1.5 gives 3 and a step of 1.5, while at 4 any larger
				// factor gives a step of 1.
				float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				matrix.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
				scale = next;
				// Back at scale 1 the image is refitted, which recentres it and drops any panning
				// offset.
				if (scale == 1f) {
					fit();
				}
				setImageMatrix(matrix);
				if (moveListener != null) {
					moveListener.onScaleChanged(scale);
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning works only while zoomed in; dx and dy are negated so the image follows
				// the finger.
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (moveListener != null) {
					moveListener.onDismiss();
				}
				return true;
			}
		});
	}

	public void setMoveListener(MoveListener listener) {
		moveListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		scale = 1f;
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scale = 1f;
		fit();
	}

	/** Fits the whole image into the view, centred. */
	private void fit() {
		Drawable d = getDrawable();
		// Nothing to fit without a drawable or before the view has a size; onSizeChanged calls
		// this again once it has one.
		if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
			return;
		}
		// A 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, an image of 1080x540
		// and a vertical offset of (1920 - 540) / 2 = 690.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event; the gesture detector is skipped during a pinch, so
		// two-finger movement neither pans nor counts as a tap.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps every event of the gesture coming to this view.
		return true;
	}
}
