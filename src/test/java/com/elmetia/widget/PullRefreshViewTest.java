/*
 * Inflates the ktp_listview layout, finds its PullRefreshView and feeds it synthetic drags,
 * counting onPullRefresh calls. A short drag must do nothing and a long one must refresh once. A
 * further long drag while refreshing must be ignored until stopRefresh is called, after which a
 * long drag refreshes again.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elmetia.res.AppResources;
import com.lanvotec.resources.ids.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshViewTest {

	private int refreshes;

	/**
	 * One drag runs down at y 0, a move to y equal to distance 50 ms later, and up at that point
	 * 100 ms after the down; x stays at 10, so only the vertical distance varies.
	 */
	private static void pull(View view, float distance) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, distance, 0));
	}

	@Test
	public void pullRefreshesOnceUntilThePageSaysItIsDone() {
		Context context = RuntimeEnvironment.getApplication();
		// The ids are loaded before inflating, since the layout and the view id are read from
		// AppResources.
		AppResources.loadIds(context);
		ResourceIds.loadIds(context);
		View page = LayoutInflater.from(context).inflate(AppResources.layout.ktp_listview, null);
		PullRefreshView view = (PullRefreshView) page.findViewById(AppResources.ViewIds.pullRefreshView);
		view.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				refreshes++;
			}
		});

		// 20 and 400 px sit on either side of the view's trigger distance: the first must not
		// refresh and the second must.
		pull(view, 20);
		assertEquals("a short pull springs back", 0, refreshes);
		pull(view, 400);
		assertEquals(1, refreshes);
		pull(view, 400);
		assertEquals("no second refresh while refreshing", 1, refreshes);
		view.stopRefresh();
		pull(view, 400);
		assertEquals(2, refreshes);
	}
}
