/*
 * Caps an EditText at a character limit and keeps a TextView showing how many characters remain.
 * The text is built from a format string loaded once in the constructor and refreshed after every
 * edit. An overrun count is shown in red.
 */
package com.elmetia.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.res.AppResources;

/**
 * 这个类用来实现字数限制提示
 */
public class TextLimitHint {

	private String hintFormat;

	public TextLimitHint(Context context) {
		hintFormat = context.getString(AppResources.StringIds.text_limit_hint);
	}

	/**
	 * 为EditText设置字数限制和提示
	 */
	public void bindLengthLimit(EditText editText, final TextView textView, final int limit) {
		// Shows the hint for text already present, before any edit fires the watcher.
		updateHint(textView, editText.getText().toString(), limit);
		InputFilter[] filters = new InputFilter[1];
		// The filter checks new edits only, so text already longer than the limit stays and gives
		// a negative difference.
		filters[0] = new InputFilter.LengthFilter(limit);
		editText.setFilters(filters);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String str = s.toString();
				updateHint(textView, str, limit);
			}
		});
	}

	private void updateHint(TextView textView, String content, int limit) {
		int contentLen = content.length();
		int differ = limit - contentLen;
		String text;
		// Example: limit 10 and 12 characters gives differ -2, so "2" is wrapped in a red font
		// tag, which Html.fromHtml renders.
		if (differ < 0) {
			String diffhtml = "<font color=\"#ff0000\">" + (-differ)
					+ "</font>";
			text = String.format(hintFormat, diffhtml);
		} else {
			// Example: limit 10 and 4 characters passes the number 6. The same placeholder also
			// receives an HTML string in the other branch, so the format must accept both.
			text = String.format(hintFormat, differ);
		}
		textView.setText(Html.fromHtml(text));
	}

}
