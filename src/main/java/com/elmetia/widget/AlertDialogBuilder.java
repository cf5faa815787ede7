/*
 * Wraps a title-less Dialog around one inflated layout and fills that layout through chained
 * setters: the caller creates the builder, sets the message and buttons, then calls show. Every
 * setter finds its view by id in the same inflated content, so the layout must hold the message
 * view and both button views.
 */
package com.elmetia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvotec.resources.ids.ResourceIds.ViewIds;

/**
 * Builds a dialog from a layout holding the dialog views (message, positive and negative button):
 * a button shows only when it is set, and a tap runs its listener, then closes the dialog.
 */
public class AlertDialogBuilder {

	private final Dialog dialog;

	private final View content;

	public AlertDialogBuilder(Context context, int layoutResId) {
		dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, as Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		content = View.inflate(context, layoutResId, null);
		dialog.setContentView(content);
		// Both buttons start hidden, so only the buttons whose setters are called ever appear.
		content.findViewById(ViewIds.dialogPositiveButton).setVisibility(View.GONE);
		content.findViewById(ViewIds.dialogNegativeButton).setVisibility(View.GONE);
	}

	public AlertDialogBuilder setMessage(String message) {
		((TextView) content.findViewById(ViewIds.dialogMessage)).setText(message);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		return setButton(ViewIds.dialogPositiveButton, DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		return setButton(ViewIds.dialogNegativeButton, DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	/**
	 * Both button setters go through here; which is the DialogInterface button constant handed to
	 * the listener, so one listener can tell the two buttons apart.
	 */
	private AlertDialogBuilder setButton(int id, final int which, String text,
			final DialogInterface.OnClickListener listener) {
		TextView button = (TextView) content.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				}
				// The dialog closes after the listener returns, and also when no listener was
				// given.
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * The Dialog is returned so the caller can keep it and dismiss it later.
	 */
	public Dialog show() {
		dialog.show();
		return dialog;
	}
}
