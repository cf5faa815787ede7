package com.lanvotec.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides that move screens in and out: 8 and 10 in from the right, 9 and 11 out to the left,
 * 14 in from the bottom, 15 out to the right, 16 in from the left.
 */
public class AnimationFactory {

	public static Animation create(int code) {
		float fromX = 0, toX = 0, fromY = 0;
		switch (code) {
		case 8:
		case 10:
			fromX = 1;
			break;
		case 9:
		case 11:
			toX = -1;
			break;
		case 14:
			fromY = 1;
			break;
		case 15:
			toX = 1;
			break;
		case 16:
			fromX = -1;
			break;
		default:
			// Any other code gives null, so callers must check.
			return null;
		}
		// With RELATIVE_TO_PARENT, 1 is the parent's full width or height. The slide always ends
		// at the parent's origin.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(250);
		return animation;
	}
}
