package com.elmetia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A gallery that moves one page per fling; with a positive scale factor, the pages beside the
 * selected one are drawn at that scale.
 */
@SuppressWarnings("deprecation")
public class YoGallery extends Gallery {

	private float scaleFactor;

	public YoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, Gallery never calls getChildStaticTransformation, and the side pages stay
		// at full size.
		setStaticTransformationsEnabled(true);
	}

	/** Scale of the pages beside the selected one; zero or less draws every page at full size. */
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		invalidate();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling becomes a D-pad press, so one fling moves exactly one page. A positive velocityX
		// (finger moving right) selects the previous item.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		if (scaleFactor <= 0 || child == getSelectedView()) {
			return false;
		}
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// Scaling about the child's centre keeps a side page centred in its slot; for example, 0.8
		// draws a 200-pixel page at 160.
		matrix.setScale(scaleFactor, scaleFactor, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
