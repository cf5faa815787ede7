package com.elmetia.login;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Restyles the log-in screens' views for skin 1: kind 0 an edit box, 1 the main button, 2 the
 * terms link, 3 the register label. Other skins keep the layouts' look.
 */
public class LoginViewStyler {

	/**
	 * 0xFF is the alpha: the colour is fully opaque.
	 */
	private static final int ACCENT = 0xFF2E7D32;

	public static void applyStyle(Context context, View view, int skin, int kind) {
		if (skin != 1 || view == null) {
			return;
		}
		if (kind == 0) {
			view.setBackgroundColor(Color.WHITE);
		} else if (kind == 1) {
			view.setBackgroundColor(ACCENT);
		}
		// Text is black on edit boxes, white on the main button, and the accent for every other
		// kind; kinds 2 and 3 keep their background.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(kind == 0 ? Color.BLACK : kind == 1 ? Color.WHITE : ACCENT);
		}
	}
}
