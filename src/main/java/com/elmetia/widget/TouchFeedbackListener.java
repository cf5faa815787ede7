package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a touched view pressed: half opacity while the finger is down, full again on release,
 * cancel or a touch outside. The event is left unconsumed, so clicks still run.
 */
public class TouchFeedbackListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Sliding off the view keeps it at half opacity until the finger lifts.
			v.setAlpha(0.5f);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_OUTSIDE) {
			v.setAlpha(1f);
		}
		return false;
	}
}
