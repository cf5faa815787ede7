/*
 * Hosts a pane driven by an ActivityHelper inside a fragment. It forwards start, stop, destroy,
 * activity results and the Back key to that helper, and asks the helper to build tab pages. The
 * pane view arrives through setKTPane and must be set before onCreateView, which returns it. The
 * screen orientation is locked in onCreate and restored in finishActivity, which also removes the
 * fragment.
 */
package com.elmetia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvotec.util.SysUtils;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.ActivityHost;
import com.elmetia.friends.BasePage2;
import com.elmetia.tab.TabPageManager;

@SuppressLint("NewApi")
public class PaneFragment extends Fragment implements ActivityHost, TabPageManager.PageFactory {

	/**
	 * This is set only by newInstance and is not kept in the fragment arguments, so an instance
	 * built through the no-argument constructor reports tab 0.
	 */
	private int tabIndex;
	private ActivityHelper pane;
	private View contentView;
	/**
	 * This holds the orientation the activity requested before onCreate locked it, so that
	 * finishActivity can put it back.
	 */
	private int savedOrientation;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		// Lock the current orientation while the pane is shown
		savedOrientation = activity.getRequestedOrientation();
		int curOrientation = SysUtils.currentScreenOrientation(activity);
		activity.setRequestedOrientation(curOrientation);
		// pane is set by newInstance; a fragment re-created by the system gets a new one.
		if (pane == null) {
			pane = new ActivityHelper();
		}
		pane.onCreate(savedInstanceState, this);
	}

	public PaneFragment() {
		super();
		// Every instance is registered with ActivityHelper here, including instances the framework
		// re-creates through this constructor.
		ActivityHelper.register(this);
	}

	public static PaneFragment newInstance(ActivityHelper pane, int tab) {
		PaneFragment fm = new PaneFragment();
		fm.tabIndex = tab;
		fm.pane = pane;
		return fm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Precondition: setKTPane must already have supplied contentView, since it is used here
		// without a null check. Focus in touch mode is requested because a View's OnKeyListener
		// receives key events only while that View has focus.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.requestFocus();
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back is consumed here and passed to the pane once, on its key-up, so the
					// activity never handles it while this fragment has focus.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						pane.onBackPressed(PaneFragment.this);
					}
					return true;
				}
				// Other keys return false, so normal key handling continues.
				return false;
			}
		});
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pane.onActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		pane.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		pane.onStop(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pane.onDestroy(this);
		// The helper is released after its own onDestroy, so getPresenter returns null from here
		// on.
		pane = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public BasePage2 createPage(int tabId) {
		// Page creation is delegated to the helper that newInstance or onCreate put in place.
		return this.pane.createPage(tabId);
	}

	@Override
	public void onReset() {
	}

	@Override
	public void setKTPane(View paneView) {
		this.contentView = paneView;
	}

	@Override
	public void finishActivity() {
		// Dropping focus first stops the key listener from taking Back. Then the saved orientation
		// is restored, and the fragment removes itself in a new transaction.
		contentView.clearFocus();
		getActivity().setRequestedOrientation(savedOrientation);
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		ft.remove(PaneFragment.this);
		// commit only schedules the removal; the framework carries it out later on the main
		// thread, not inside this call.
		ft.commit();
	}

	@Override
	public int getCurrentTab() {
		return tabIndex;
	}

	@Override
	public ActivityHelper getPresenter() {
		return pane;
	}

}
