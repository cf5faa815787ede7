/*
 * Connects a Chartboost interstitial to the mediation framework. handle() checks the config
 * interface, activity and config center, rejects any ad type other than 128, starts the timeout
 * timer and reads AppID and AppSignature from the ration's JSON key. It then starts the SDK with
 * this adapter's delegate and caches an interstitial at the "Leaderboard" location. The delegate
 * reports a cache as success, a load failure as failure, and a close or a click as closed, with
 * clicks also counted. showInterstitialAd() reports the show and displays that same location, and
 * finish() stops and destroys the SDK session for the stored activity.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 类 : ChartboostInterstitialAdapter <br>
 * 功能描述：Interstitial广告代码
 */
public class ChartboostInterstitialAdapter extends AdsMogoAdapter {
	protected AdsMogoConfigCenter configCenter;
	/**
	 * Set by handle() and reused by finish() for the SDK's onStop and onDestroy calls.
	 */
	protected Activity activity;
	protected AdsMogoConfigInterface adsMogoConfigInterface;

	public ChartboostInterstitialAdapter(
			AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> mActivityReference = adsMogoConfigInterface
				.getActivityReference();
		if (mActivityReference == null) {
			return;
		}
		activity = mActivityReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}

		// Only config center ad type 128 is handled; any other type fails immediately, before a
		// timer is started.
		if (configCenter.getAdType() != 128) {
			L.e("AdsMOGO SDK", "charboost Interstitial nonsupport type");
			sendInterstitialRequestResult(false);
			return;
		}
		try {
			// 启动计时器先
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		// Empty defaults let the emptiness check below catch blank values. For example,
		// {"AppID":"","AppSignature":"s"} parses but still fails there.
		String AppID = "";
		String AppSignature = "";
		try {
			JSONObject jo = new JSONObject(getRation().key);
			AppID = jo.getString("AppID");
			AppSignature = jo.getString("AppSignature");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "chartboost Interstitial getkey err:" + e);
			sendInterstitialRequestResult(false);
			return;
		}
		if (TextUtils.isEmpty(AppID) || TextUtils.isEmpty(AppSignature)) {
			L.e("AdsMOGO SDK", "chartboost Interstitial getkey is null");
			sendInterstitialRequestResult(false);
			return;
		}
		// The delegate is registered and onCreate/onStart are called before cacheInterstitial, so
		// the cache callbacks reach this adapter.
		try {
			Chartboost.startWithAppId(activity, AppID, AppSignature);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
			Chartboost.setDelegate(delegate);
			Chartboost.onCreate(activity);
			Chartboost.onStart(activity);
			// The location name must match the one passed to showInterstitial in
			// showInterstitialAd().
			Chartboost.cacheInterstitial("Leaderboard");

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "charboost Interstitial err:" + e);
			sendInterstitialRequestResult(false);

		}
	}

	/**
	 * Only the interstitial callbacks report to the framework. The more-apps and rewarded-video
	 * callbacks do nothing, and every should* method returns true.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			// Success is reported when the interstitial is cached, not when it is displayed.
			sendInterstitialRequestResult(true);
			L.d("AdsMOGO SDK", "charboost Interstitial didCacheInterstitial");
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			sendInterstitialRequestResult(false);
			// error.name() is dereferenced here, so this log line assumes the SDK passes a
			// non-null error.
			L
					.e("AdsMOGO SDK", "charboost Interstitial didFailToLoadInterstitial "
							+ error.name());
		}

		@Override
		public void didDismissInterstitial(String location) {

		}

		@Override
		public void didCloseInterstitial(String location) {
			L.d("AdsMOGO SDK", "charboost Interstitial didCloseInterstitial  ");
			sendInterstitialCloseed(false);
		}

		@Override
		public void didClickInterstitial(String location) {
			L.d("AdsMOGO SDK", "charboost Interstitial didClickInterstitial  ");
			// A click is counted and also reported as a close.
			sendInterstitialClickCount();
			sendInterstitialCloseed(false);
		}

		@Override
		public void didDisplayInterstitial(String location) {
			L.d("AdsMOGO SDK", "charboost Interstitial didDisplayInterstitial ");
		}

		@Override
		public boolean shouldRequestMoreApps(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String location) {
			return true;
		}

		@Override
		public void didFailToLoadMoreApps(String location,
				CBError.CBImpressionError error) {

		}

		@Override
		public void didCacheMoreApps(String location) {

		}

		@Override
		public void didDismissMoreApps(String location) {

		}

		@Override
		public void didCloseMoreApps(String location) {

		}

		@Override
		public void didClickMoreApps(String location) {

		}

		@Override
		public void didDisplayMoreApps(String location) {
		}

		@Override
		public void didFailToRecordClick(String uri,
				CBError.CBClickError error) {

		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {

		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {

		}

		@Override
		public void didDismissRewardedVideo(String location) {

		}

		@Override
		public void didCloseRewardedVideo(String location) {

		}

		@Override
		public void didClickRewardedVideo(String location) {

		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {

		}

		@Override
		public void didDisplayRewardedVideo(String location) {

		}

		@Override
		public void willDisplayVideo(String location) {

		}
	};

	@Override
	public Ration click() {

		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "Charboost InterstitialAd finish");
		// Ends the SDK session for the activity that handle() stored.
		Chartboost.onStop(activity);
		Chartboost.onDestroy(activity);
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "charboost InterstitialAd time out");
		sendInterstitialRequestResult(false);

	}

	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "chartboost showInterstitialAd ");
		super.showInterstitialAd();
		// The show is reported before Chartboost is asked to display, so it is counted whether or
		// not the display happens.
		sendInterstitialShowSucceed();
		Chartboost.showInterstitial("Leaderboard");
	}

	@Override
	public void changeCurrentActivity() {
		super.changeCurrentActivity();
		L.v("AdsMOGO SDK",
				"chartboost InterstitialAd  changeCurrentActivity");
		// Switching activity during the request reports it as failed.
		sendInterstitialRequestResult(false);
	}
}
