/*
 * Keeps the list of link strings and the plain text, and rebuilds the spanned text whenever either
 * changes, so links added before or after setFullText all apply. The LinkMovementMethod set in the
 * constructor is what makes the ClickableSpans react to taps.
 */
package com.elmetia.widget;

import java.util.ArrayList;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose full text has clickable parts: each part added as a link is underlined
 * wherever it occurs, and a tap on it tells the listener which part was tapped.
 */
public class KTLinkableTextView extends TextView {

	public interface OnLinkClickListener {
		void onLinkClick(View textView, String linkText);
	}

	private final ArrayList<String> links = new ArrayList<String>();

	private String fullText = "";

	private OnLinkClickListener listener;

	public KTLinkableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void addLink(String linkText) {
		links.add(linkText);
		// Rebuilds the spans so the new link also marks the current text.
		setFullText(fullText);
	}

	public void setFullText(String text) {
		fullText = text == null ? "" : text;
		SpannableString spannable = new SpannableString(fullText);
		for (final String link : links) {
			// An empty link would match at the same index forever, so it is skipped.
			if (link == null || link.length() == 0) {
				continue;
			}
			// Searching resumes after the end of the previous match, so overlapping occurrences
			// are skipped: "aa" in "aaa" matches only at 0.
			for (int at = fullText.indexOf(link); at >= 0; at = fullText.indexOf(link, at + link.length())) {
				spannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// The listener is read at tap time, so one set after the text still gets
						// taps.
						if (listener != null) {
							listener.onLinkClick(KTLinkableTextView.this, link);
						}
					}
				}, at, at + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(spannable);
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		this.listener = listener;
	}
}
