/*
 * Shows or hides the badge view inside a tab's indicator, finding the tab by its index; an index
 * with no tab changes nothing.
 */
package com.elmetia.core;

import android.view.View;

import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPage;
import com.elmetia.tab.TabPageManager;

/**
 * Shows or hides the badge of a tab.
 */
public class TabBadges {

	public static void setBadge(int tabIndex, boolean visible) {
		TabPage tab = TabPageManager.getInstance().getPageAt(tabIndex);
		if (tab != null) {
			tab.getTabIndicator().findViewById(AppResources.ViewIds.tabBadge)
					.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
