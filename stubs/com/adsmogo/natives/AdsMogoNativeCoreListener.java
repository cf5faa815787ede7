/*
 * Stand-in for the AdsMogo mediation SDK's native-ads core (an ad service, not rebuilt): the host
 * side a native adapter reports to, and the AdsMogo app id it runs under.
 */
package com.adsmogo.natives;

import com.adsmogo.natives.adapters.AdsMogoNativeAdapter;
import com.adsmogo.natives.statistics.AdsCount;

import java.util.List;

public interface AdsMogoNativeCoreListener {

	String getAppID();

	/** The ads are ready (infos), or the request failed (infos null). */
	void onRequestResult(AdsMogoNativeAdapter adapter, boolean success, AdsCount ads,
			List<AdsMogoNativeAdInfo> infos);

	void onAttachAdView(AdsCount adsCount);

	void onClickAd(AdsCount adsCount);
}
