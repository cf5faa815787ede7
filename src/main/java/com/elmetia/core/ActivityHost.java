package com.elmetia.core;

import android.app.Activity;
import android.view.View;

import com.elmetia.tab.TabPageManager;

/**
 * What hosts the SDK's pages (the SDK's own activity, or a fragment in the game's): it shows the
 * root view that ActivityHelper builds and hands its lifecycle to it.
 */
public interface ActivityHost extends TabPageManager.PageFactory {

	Activity getActivity();

	/**
	 * Receives the root view that ActivityHelper.onCreate builds.
	 */
	void setKTPane(View pane);

	void finishActivity();

	/**
	 * The index, 0 to 3, of the tab selected when the root view is built.
	 */
	int getCurrentTab();

	ActivityHelper getPresenter();

	void onReset();
}
