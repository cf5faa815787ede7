package com.elmetia.tools;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmetia.friends.ViewBase;
import com.elmetia.res.AppResources;

import java.util.ArrayList;

/**
 * A plain list of choices shown at the bottom of the anchor's window; a tap closes it and tells the
 * listener the index and text of the choice, a tap outside closes it with no choice.
 */
public class ChoicePopup {

	public interface OnChoiceListener {
		void onChoice(int which, String text);
	}

	/**
	 * photoSources lists where a picture can come from (the gallery); genders lists the genders in
	 * the order of their codes: not set, male, female. page is the page that asks.
	 */
	public static void show(Activity activity, View anchor, ViewBase page, boolean photoSources, boolean genders,
			final OnChoiceListener listener) {
		// Indexes follow the order added: with both lists on, 0 is the gallery and 1 to 3 are the
		// genders, so gender codes are shifted by one. With genders alone, the index equals the
		// gender code.
		final ArrayList<String> choices = new ArrayList<String>();
		if (photoSources) {
			choices.add(activity.getString(AppResources.StringIds.pick_from_gallery));
		}
		if (genders) {
			choices.add(activity.getString(AppResources.StringIds.gender_unset));
			choices.add(activity.getString(AppResources.StringIds.gender_male));
			choices.add(activity.getString(AppResources.StringIds.gender_female));
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, choices));
		final PopupWindow popup = new PopupWindow(activity);
		popup.setContentView(list);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the listener runs, so anything the listener opens
				// is not covered by it.
				popup.dismiss();
				listener.onChoice(position, choices.get(position));
			}
		});
		// The anchor supplies only the window; with BOTTOM gravity and zero offsets the list sits
		// at the bottom of that window.
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
