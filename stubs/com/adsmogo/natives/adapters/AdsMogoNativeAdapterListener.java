/*
 * Stand-in for the AdsMogo mediation SDK's native-ad listener (an ad service, not rebuilt): the app
 * attached the ad to a view, or the user clicked it.
 */
package com.adsmogo.natives.adapters;

import android.view.ViewGroup;

public interface AdsMogoNativeAdapterListener {

	void onAttachAdView(ViewGroup view);

	void onClickAd();
}
