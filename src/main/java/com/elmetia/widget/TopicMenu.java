/*
 * create builds a horizontal bar with one equal-width button for each plugin that the sns library
 * reports as supporting postStatus in the current region list, and wraps the bar in a focusable
 * PopupWindow; share then sends the topic's fields to the chosen plugin. The caller positions and
 * shows the returned menu.
 */
package com.elmetia.widget;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.core.ChinaRegionHelper;
import com.elmetia.friends.BasePage2;
import com.elmetia.model.TopicModel;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;

/**
 * The topic's share menu: a bar of the given size, shown over the title bar, with one button per
 * network plugin that can post a status; a tap posts the topic there and closes the menu.
 */
public class TopicMenu extends PopupWindow {

	private TopicMenu(View content, int width, int height) {
		// The final true makes the popup focusable, so it takes key events while shown.
		super(content, width, height, true);
		setBackgroundDrawable(new ColorDrawable(0xFF333333));
		setOutsideTouchable(true);
	}

	public static TopicMenu create(final Activity activity, int width, int height, BasePage2 page,
			final TopicModel topic) {
		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		final TopicMenu menu = new TopicMenu(bar, width, height);
		// A region value of 0 selects the "China" plugin list, any other value the "International"
		// one.
		boolean isChina = ChinaRegionHelper.getRegion() == 0;
		ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(activity, "postStatus", isChina ? "China" : "International");
		// A null plugin list leaves the bar with no buttons.
		for (int i = 0; plugins != null && i < plugins.size(); i++) {
			// The plugin name is kept per button so each click listener posts to its own network.
			final String snsType = plugins.get(i).getName(activity);
			TextView button = new TextView(activity);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(0xFFFFFFFF);
			button.setText(KTSNS.localizedName(activity, snsType, null));
			button.setCompoundDrawablesWithIntrinsicBounds(KTSNS.localizedIcon(activity, snsType, "medium", null), null, null, null);
			button.setOnTouchListener(new TouchFeedbackListener());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is dismissed before the plugin runs.
					menu.dismiss();
					share(activity, snsType, topic);
				}
			});
			// Zero width with weight 1 makes the buttons split the bar's width equally.
			bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		return menu;
	}

	private static void share(Activity activity, String snsType, TopicModel topic) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", topic.getTitle());
		params.put("content", topic.getContent());
		params.put("url", topic.getDownloadUrl());
		ArrayList<String> images = topic.getImages();
		// Only the first image is sent; with no images the value is null.
		params.put("image", images == null || images.isEmpty() ? null : images.get(0));
		// Both callbacks are empty, so the outcome of the post is not acted on here.
		KTPluginExecutor.execute(activity, snsType, "postStatus", params, new KTPluginExecutor.Callback() {
			@Override
			public void onExecutionSuccess(Object result) {
			}

			@Override
			public void onExecutionFailure(KTPluginError error) {
			}
		});
	}
}
