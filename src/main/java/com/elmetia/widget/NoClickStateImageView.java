package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that never shows a pressed state, not even when its clickable parent is pressed.
 */
public class NoClickStateImageView extends ImageView {

	public NoClickStateImageView(Context context) {
		super(context);
	}

	public NoClickStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// A clickable parent passes its pressed state down to children. Forcing false keeps this
		// view's drawable state unpressed.
		super.setPressed(false);
	}
}
