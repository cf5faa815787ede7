/*
 * Keeps a header as the first child, hidden above the view by a negative top margin equal to its
 * height; pulling moves that margin toward zero. onInterceptTouchEvent takes the gesture from the
 * content only for a downward drag past touch slop while the content is at its top, and
 * onTouchEvent then moves state between PULL and RELEASE and, on finger up, starts a refresh or
 * hides the header again. While state is REFRESHING, no new pull starts.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvotec.resources.ids.ResourceIds.StringIds;

/**
 * Pull-to-refresh around one scrolling child (a list): pulling down while the child is at its top
 * shows a header; released far enough, the header stays in the refreshing state and the listener's
 * onPullRefresh runs once, until stopRefresh is called.
 */
public class PullRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onPullRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final LinearLayout header;

	private final ProgressBar progress;

	private final TextView headerText;

	private final int headerHeight;

	private final int touchSlop;

	private OnRefreshListener listener;

	private int state = DONE;

	private float startY;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A header height of 48 density-independent pixels, turned into pixels.
		headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerText = new TextView(context);
		header.addView(progress);
		header.addView(headerText);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		showHeader(-headerHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing state and asks the listener for fresh data. */
	public void startRefresh() {
		// Keeps the listener from being asked twice for one refresh.
		if (state == REFRESHING) {
			return;
		}
		state = REFRESHING;
		showHeader(0);
		progress.setVisibility(VISIBLE);
		headerText.setText(StringIds.pullRefreshLoading);
		if (listener != null) {
			listener.onPullRefresh();
		}
	}

	/** The page has its data: the header goes away and a new pull may start. */
	public void stopRefresh() {
		state = DONE;
		showHeader(-headerHeight);
	}

	private void showHeader(int topMargin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
	}

	/**
	 * The content is the second child because the header is at index 0; being unable to scroll
	 * further up means it is at its top, and no content counts as at top.
	 */
	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The down position is kept because later move events are measured from it.
			startY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
			// content.
			return state != REFRESHING && ev.getY() - startY > touchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header moves half as far as the finger: a 200-pixel drag gives 100, so RELEASE
			// is reached after twice the header height.
			int pulled = (int) Math.max(0, (ev.getY() - startY) / 2);
			int next = pulled >= headerHeight ? RELEASE : PULL;
			// Visibility and text change only when the state changes, not on every move.
			if (next != state) {
				progress.setVisibility(GONE);
				headerText.setText(next == RELEASE ? StringIds.pullRefreshLoosenfresh : StringIds.pullRefreshPull);
			}
			state = next;
			// A pull of 0 keeps the header hidden, a pull of headerHeight shows it fully, and a
			// longer pull pushes it further down.
			showHeader(pulled - headerHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real finger up in RELEASE refreshes; a cancel or a short pull resets the
			// header.
			if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh();
			} else {
				stopRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
