/*
 * Stand-in for the AdsMogo ad-mediation SDK (com.adsmogo): the app's default interstitial, for the app
 * key and activity set first. Nothing reaches AdsMogo.
 */
package com.adsmogo.interstitial;

import android.app.Activity;

public class AdsMogoInterstitialManager {

	private static String appKey;
	private static Activity activity;
	private static AdsMogoInterstitialManager instance;

	private AdsMogoInterstitial defaultInterstitial;

	public static void setDefaultInitAppKey(String key) {
		appKey = key;
	}

	public static void setInitActivity(Activity initActivity) {
		activity = initActivity;
	}

	public static synchronized AdsMogoInterstitialManager shareInstance() {
		if (instance == null) {
			instance = new AdsMogoInterstitialManager();
		}
		return instance;
	}

	/** Builds the default interstitial, which starts loading its ad. */
	public void initDefaultInterstitial() {
		defaultInterstitial = new AdsMogoInterstitial(activity, appKey);
	}

	public AdsMogoInterstitial defaultInterstitial() {
		return defaultInterstitial;
	}

	/** Shows the default interstitial's ad once it is loaded. */
	public void defaultInterstitialShow(boolean isWait) {
		if (defaultInterstitial != null) {
			defaultInterstitial.show();
		}
	}
}
