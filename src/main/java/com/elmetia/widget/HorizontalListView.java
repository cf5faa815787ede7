/*
 * Lays out an adapter's views left to right in one row, keeping a child for every adapter item,
 * and scrolls the row by changing the view's scroll offset. fillChildren rebuilds the children on
 * every adapter change, onMeasure and onLayout size and place them, and the gesture listener turns
 * drags into scrollTo calls, flings into scroller animation and taps into item clicks. clamp keeps
 * every offset between zero and maxScroll.
 */
package com.elmetia.widget;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A strip that lays out an adapter's views side by side and scrolls them sideways by drag or fling;
 * a tap on a view reports an item click. Views of a row type are handed back to rows of that type
 * when the data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Static, so setScrollEnabled switches all strips at once; taps still report clicks while
	 * scrolling is off.
	 */
	private static boolean scrollEnabled = true;

	private ListAdapter adapter;

	/** The adapter's view type of each child, in child order. */
	private final ArrayList<Integer> childTypes = new ArrayList<Integer>();

	/** The position setSelection asked for, until the next layout scrolls to it; -1 for none. */
	private int selection = -1;

	/**
	 * Drives the fling animation; computeScroll reads its position on each frame.
	 */
	private final OverScroller scroller;

	private final GestureDetector gestures;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling; returning true lets the detector follow the
				// rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scrollEnabled) {
					// Keeps a parent, such as a vertical list, from taking the drag away once the
					// strip scrolls.
					getParent().requestDisallowInterceptTouchEvent(true);
					// dx is the distance moved since the previous event, positive when the finger
					// moves left, so adding it moves the content along with the finger.
					scrollTo(clamp(getScrollX() + (int) dx), 0);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (scrollEnabled) {
					// The velocity is negated because a finger moving right must lower the scroll
					// offset; the fling is bounded to 0..maxScroll.
					scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
					postInvalidateOnAnimation();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Touch x is in view coordinates and child edges in content coordinates: a tap at
				// 30 with scroll 200 hits a child spanning 200 to 300.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position, since fillChildren adds one
						// child per item in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	/** Switches dragging and flinging of every strip on or off. */
	public static void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fillChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the view of this position starts the strip, at the next layout. */
	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	/**
	 * Pools the current children by their recorded view type, removes them, then asks the adapter
	 * for every position, passing a pooled view of the same type as convertView; a negative type
	 * never gets one. childTypes is refilled in child order so the next rebuild can pool again.
	 */
	private void fillChildren() {
		SparseArray<ArrayList<View>> recycled = new SparseArray<ArrayList<View>>();
		for (int i = 0; i < getChildCount(); i++) {
			int type = childTypes.get(i);
			if (recycled.get(type) == null) {
				recycled.put(type, new ArrayList<View>());
			}
			recycled.get(type).add(getChildAt(i));
		}
		removeAllViewsInLayout();
		childTypes.clear();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			ArrayList<View> views = type >= 0 ? recycled.get(type) : null;
			View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
			View child = adapter.getView(i, convertView, this);
			childTypes.add(type);
			LayoutParams params = child.getLayoutParams();
			// addViewInLayout avoids a layout pass per child; one requestLayout follows the loop.
			addViewInLayout(child, -1, params != null ? params
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Width is exact only for a positive fixed width, else unspecified so the child picks
			// its own; height fills the strip's inner height when that is exact, else uses a
			// positive fixed height or is unspecified.
			child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					heightMode == MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
							: lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
									: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// The selection is used once; a position with no child leaves the scroll where it was.
		// With 100-pixel children and left padding 10, position 3 starts at 310 and scrolls to
		// 300, then is clamped.
		View selected = selection >= 0 ? getChildAt(selection) : null;
		scrollTo(clamp(selected != null ? selected.getLeft() - getPaddingLeft() : getScrollX()), 0);
		selection = -1;
	}

	private int maxScroll() {
		int count = getChildCount();
		// Five 100-pixel children with padding 10 on each side and width 320 give a right edge of
		// 520 and a maxScroll of 200.
		int right = count == 0 ? 0 : getChildAt(count - 1).getRight() + getPaddingRight();
		return Math.max(0, right - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		// True while the fling runs; each frame moves the row and schedules the next.
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, and the detector still sees every event, so a drag that
		// starts on a child scrolls the strip.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestures.onTouchEvent(ev) || handled;
	}
}
