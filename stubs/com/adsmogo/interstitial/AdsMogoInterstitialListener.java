/*
 * Stand-in for the AdsMogo ad-mediation SDK (com.adsmogo): what an interstitial reports to the app.
 */
package com.adsmogo.interstitial;

import android.view.View;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adapters.AdsMogoInterstitialCustomEventPlatformAdapter;

public interface AdsMogoInterstitialListener {

	void onInitFinish();

	void onInterstitialClickAd(String adName);

	void onInterstitialRealClickAd(String adName);

	/** The app's own view for the ad, or null for the SDK's. */
	View onInterstitialGetView();

	/** True when the app has handled the close button. */
	boolean onInterstitialClickCloseButton();

	void onInterstitialCloseAd(boolean isAutomaticClosing);

	Class<? extends AdsMogoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum enumIndex);

	void onShowInterstitialScreen(String adName);

	boolean onInterstitialStaleDated(String adName);
}
