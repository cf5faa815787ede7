/*
 * Stand-in for the AdsMogo mediation SDK's host interface (an ad service, not rebuilt): what the
 * host hands an interstitial or video adapter, and what the adapter reports back to the host.
 */
package com.adsmogo.interstitial;

import android.app.Activity;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;

public interface AdsMogoConfigInterface {

	WeakReference<Activity> getActivityReference();

	AdsMogoConfigCenter getAdsMogoConfigCenter();

	/** The ad is ready to show, or the request failed. */
	void onRequestResult(AdsMogoAdapter adapter, boolean success);

	void onShowSucceed(AdsMogoAdapter adapter);

	void onClick(AdsMogoAdapter adapter);

	void onClosed(AdsMogoAdapter adapter, boolean isAutomaticClosing);

	void onVideoReward(AdsMogoAdapter adapter, int reward);
}
