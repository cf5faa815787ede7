package com.elmetia.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.friends.BasePage2;
import com.elmetia.friends.FriendsHomePage;
import com.elmetia.friends.HotPage;
import com.elmetia.friends.MsgBoxListPage;
import com.elmetia.friends.PageManager;
import com.elmetia.friends.RootPage;
import com.elmetia.manager.UserManager;
import com.elmetia.res.AppResources;
import com.elmetia.tab.ActivityTab;
import com.elmetia.tab.AvatarTab;
import com.elmetia.tab.NewsTab;
import com.elmetia.tab.TabPage;
import com.elmetia.tab.TabPageManager;

/**
 * The presenter behind the SDK's host: builds the root view with its tabs, gives each tab its root
 * page, and passes the host's lifecycle and back key to the pages.
 */
public class ActivityHelper {

	/**
	 * These are static so the static accessors reach them. Only the host that registered clears
	 * them again, in onDestroy.
	 */
	private static ActivityHost host;
	private static ViewGroup rootView;

	/** The host that is showing the SDK; each host registers itself when it is built. */
	public static void register(ActivityHost activityHost) {
		host = activityHost;
	}

	/** The host's activity; without a host (the log-in screens over the game), the game's. */
	public static Activity currentActivity() {
		// Without a host this casts AppContext's context, so AppContext.init must have been given
		// an Activity.
		return host != null ? host.getActivity() : (Activity) AppContext.getContext();
	}

	/**
	 * The root view: it holds the pages' container and the popup anchor. Without one (the log-in
	 * screens over the game), the game's content view.
	 */
	public static ViewGroup getRootView() {
		return rootView != null ? rootView : (ViewGroup) currentActivity().findViewById(android.R.id.content);
	}

	/** Leaves the SDK: the host closes, and the game shows again. */
	public static void finishActivity() {
		if (host != null) {
			host.finishActivity();
		}
	}

	public void onCreate(Bundle savedInstanceState, ActivityHost activityHost) {
		// Registers first, so currentActivity returns this host's activity while the pages are
		// built.
		register(activityHost);
		Activity activity = activityHost.getActivity();
		// Recorded now so the first pages choose their background before any configuration change.
		CoreConfig.orientation = activity.getResources().getConfiguration().orientation;

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout container = new FrameLayout(activity);
		container.setId(AppResources.id.main_container);
		// Height 0 with weight 1: the container takes all the height the tab bar leaves.
		layout.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout tabBar = new LinearLayout(activity);
		layout.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout root = new FrameLayout(activity);
		root.addView(layout);
		View anchor = new View(activity);
		anchor.setId(AppResources.ViewIds.popup_anchor);
		// A 1x1 view at the bottom edge, found by its id as the popup anchor.
		root.addView(anchor, new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM));
		// Set before any page exists, so getRootView returns this root and not the game's content
		// view.
		rootView = root;
		activityHost.setKTPane(root);

		TabPageManager tabs = TabPageManager.getInstance();
		// Tabs are added only after init has been given the bar and the container.
		tabs.init(activity, tabBar, container);
		tabs.setPageFactory(activityHost);
		// Indices 0 to 3 here must match createPage's cases and TabPage.getTabName.
		tabs.addPage(new TabPage(activity, createTabIndicator(activity, tabBar, 0)));
		tabs.addPage(new ActivityTab(activity, createTabIndicator(activity, tabBar, 1)));
		tabs.addPage(new NewsTab(activity, createTabIndicator(activity, tabBar, 2)));
		tabs.addPage(new AvatarTab(activity, createTabIndicator(activity, tabBar, 3), null));
		tabs.selectIndex(activityHost.getCurrentTab());
	}

	/** A tab's indicator: an icon, its name, and the badge that tells of something new. */
	private static ViewGroup createTabIndicator(Activity activity, ViewGroup tabBar, int index) {
		FrameLayout indicator = new FrameLayout(activity);
		StateListDrawable background = new StateListDrawable();
		// A StateListDrawable uses the first state that matches. The empty set matches everything,
		// so it must come after the selected state.
		background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFF3A6EA5));
		background.addState(new int[0], new ColorDrawable(0xFF22313F));
		indicator.setBackground(background);
		// Width 0 with weight 1: the tabs share the bar equally.
		indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView icon = new ImageView(activity);
		icon.setId(AppResources.ViewIds.tabIcon);
		indicator.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		TextView name = new TextView(activity);
		// The tab's name is looked up by resource name in the host's package.
		name.setText(activity.getResources().getIdentifier(TabPage.getTabName(index), "string",
				activity.getPackageName()));
		name.setTextColor(Color.WHITE);
		name.setPadding(0, 8, 0, 8);
		// The name sits below the icon's place (an avatar is the largest icon), so no icon covers it.
		FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		nameParams.topMargin = activity.getResources().getDimensionPixelSize(AppResources.DimenIds.avatarTabHeight);
		indicator.addView(name, nameParams);
		ImageView badge = new ImageView(activity);
		badge.setId(AppResources.ViewIds.tabBadge);
		badge.setBackgroundColor(Color.RED);
		badge.setVisibility(View.GONE);
		// A 16x16 px badge at the top right, hidden until TabBadges shows it.
		indicator.addView(badge, new FrameLayout.LayoutParams(16, 16, Gravity.TOP | Gravity.RIGHT));
		return indicator;
	}

	/** The root page of each tab: home, messages, friends, the user's own profile. */
	public BasePage2 createPage(int index) {
		switch (index) {
		case 0:
			return new HotPage();
		case 1:
			return new MsgBoxListPage();
		case 2:
			return new FriendsHomePage();
		// Index 3, and any other index, gets the current user's own profile.
		default:
			return new RootPage(true, UserManager.getInstance().getCurrentUser());
		}
	}

	public void onStart(ActivityHost activityHost) {
	}

	public void onResume(ActivityHost activityHost) {
		TabPageManager.getInstance().onResume();
	}

	public void onPause(ActivityHost activityHost) {
	}

	public void onStop(ActivityHost activityHost) {
	}

	public void onConfigurationChanged(Configuration newConfig, ActivityHost activityHost) {
		// Keeps the page background in step with rotation.
		CoreConfig.orientation = newConfig.orientation;
	}

	/** Back closes the page on top; a tab's root page leaves the SDK. */
	public void onBackPressed(ActivityHost activityHost) {
		BasePage2 top = PageManager.top();
		if (top != null) {
			top.onBackPressed();
		} else {
			activityHost.finishActivity();
		}
	}

	public void onDestroy(ActivityHost activityHost) {
		// Every host closes the pages and resets the tabs. The statics are cleared only while this
		// host is still the registered one, so a newer host that registered first keeps its root
		// view.
		PageManager.closeAll();
		TabPageManager.getInstance().reset();
		if (host == activityHost) {
			host = null;
			rootView = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityHost activityHost) {
	}
}
