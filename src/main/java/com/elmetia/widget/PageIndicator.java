/*
 * Sizes itself from the page count, the larger of the two drawables and the spacing, then draws
 * each dot in one cell of that size. Setters that change the size request a new layout;
 * setCurrentPage only redraws, because the size stays the same.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page: the current page's dot is drawn with the active drawable, the others
 * with the inactive one.
 */
@SuppressWarnings("deprecation")
public class PageIndicator extends View {

	private Drawable active;

	private Drawable inactive;

	private int pageCount;

	private int currentPage;

	private int spacing;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActiveDrawable(int resId) {
		active = getResources().getDrawable(resId);
		requestLayout();
	}

	public void setInactiveDrawable(int resId) {
		inactive = getResources().getDrawable(resId);
		requestLayout();
	}

	public void setPageCount(int count) {
		pageCount = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	/** Gap between two dots, in pixels. */
	public void setSpacing(int px) {
		spacing = px;
		requestLayout();
	}

	/**
	 * Takes the larger intrinsic size of the two drawables, so every dot gets the same cell; a
	 * missing drawable is ignored, and with both missing the size is zero.
	 */
	private int dotSize(boolean width) {
		int size = 0;
		for (Drawable d : new Drawable[] { active, inactive }) {
			if (d != null) {
				size = Math.max(size, width ? d.getIntrinsicWidth() : d.getIntrinsicHeight());
			}
		}
		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three pages with 10-pixel dots and spacing 6 give 3*10 + 2*6 = 42 before padding; the
		// max keeps zero pages from giving a negative gap.
		int width = pageCount * dotSize(true) + Math.max(0, pageCount - 1) * spacing;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(dotSize(false) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = dotSize(true), h = dotSize(false);
		int left = getPaddingLeft();
		for (int i = 0; i < pageCount; i++) {
			// A current page outside 0..pageCount-1 leaves every dot inactive.
			Drawable dot = i == currentPage ? active : inactive;
			if (dot != null) {
				dot.setBounds(left, getPaddingTop(), left + w, getPaddingTop() + h);
				dot.draw(canvas);
			}
			// The position advances even when no drawable is set, so the other dots keep their
			// places.
			left += w + spacing;
		}
	}
}
