/*
 * Shows a FriendListAdapter in a ListView with a title row and an avatar row, lays the list out,
 * and checks each row's view and the adapter found for the list. It then swaps the rows with
 * setItems and lays out again to check that recycled views go back only to rows of their own type.
 */
package com.elmetia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.listitem.AvatarItem;
import com.elmetia.listitem.TitleItem;
import com.elmetia.model.UserModel;
import com.elmetia.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListAdapterTest {

	/**
	 * A ListView makes its row views only in layout, so without measure and layout getChildAt
	 * returns null.
	 */
	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void showsEachRowTypeAndRecyclesViewsOfTheSameTypeOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.init(activity);
		// The row lookups below use AppResources.ViewIds, loaded from the activity here.
		AppResources.loadIds(activity);
		ListView list = new ListView(activity);
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(new TitleItem("Friends"));
		items.add(new AvatarItem(new UserModel()));
		FriendListAdapter adapter = new FriendListAdapter(activity, list, items);
		list.setAdapter(adapter);
		layout(list);

		assertEquals("Friends", ((TextView) list.getChildAt(0).findViewById(AppResources.ViewIds.titleText)).getText());
		assertTrue(list.getChildAt(1).findViewById(AppResources.ViewIds.avatarImage) instanceof ImageView);
		assertEquals(adapter, FriendListAdapter.getAdapter(list));

		// The rows change places: each must get a view of its own type back, not the other's.
		adapter.setItems(new ArrayList<ListItem>(java.util.Arrays.asList(items.get(1), new TitleItem("Requests"))));
		// The second layout rebinds the rows after setItems, reusing views from the first.
		layout(list);
		assertTrue(list.getChildAt(0).findViewById(AppResources.ViewIds.avatarImage) instanceof ImageView);
		assertEquals("Requests", ((TextView) list.getChildAt(1).findViewById(AppResources.ViewIds.titleText)).getText());
	}
}
