/*
 * Stand-in for the MobiSage ad service's SDK (not rebuilt): one native ad. Attached to a view, it
 * shows its title and description there; a click is written to the log.
 */
package com.mobisage.android;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class MobiSageAdNative {

	private final HashMap<String, Object> content;
	private TextView view;

	MobiSageAdNative(HashMap<String, Object> content) {
		this.content = content;
	}

	public HashMap<String, Object> getContent() {
		return content;
	}

	public void attachToView(ViewGroup group) {
		if (view == null) {
			view = new TextView(group.getContext());
			view.setText(content.get("title") + "\n" + content.get("desc"));
		}
		if (view.getParent() == null) {
			group.addView(view);
		}
	}

	public void handleClick() {
		Log.i("MobiSage", "click " + content.get("id"));
	}
}
