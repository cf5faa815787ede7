package com.elmetia.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * @uidescription 提示框帮助类
 */
public class ToastHelper {
	
	/**
	 * 显示提示框
	 * @param context
	 * @param msg
	 * @param duration
	 */
	public static void showToast(Context context, CharSequence msg, int duration) {
		// A null context or null message shows nothing.
		if (msg != null && context != null) {
			Toast.makeText(context, msg, duration).show();
		}
	}
	/**
	 * 显示提示框
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, CharSequence msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}
	/**
	 * 显示提示框
	 * @param context
	 * @param stringResId
	 * @param duration
	 */
	public static void showToast(Context context, int stringResId, int duration) {
		// An unknown resource id makes getString throw Resources.NotFoundException; only a null
		// context is guarded here.
		if (context != null) {
			CharSequence msg = context.getString(stringResId);
			showToast(context, msg, duration);
		}
	}
	
	/**
	 * 显示提示框
	 * @param context
	 * @param stringResId
	 */
	public static void showToast(Context context, int stringResId) {
		showToast(context, stringResId, Toast.LENGTH_SHORT);
	}
}
