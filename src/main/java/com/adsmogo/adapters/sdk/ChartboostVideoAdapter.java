/*
 * Connects a Chartboost rewarded video to the mediation framework. handle() checks the config
 * interface, activity and config center, starts the timeout timer, reads AppID and AppSignature
 * from the ration's JSON key, starts the SDK with this adapter's delegate and caches a rewarded
 * video at "Achievements". The delegate reports a cache as success, a load failure as failure, a
 * close as closed, a click as counted and a completion as a reward of the amount given.
 * startVideo() reports the show and plays the cached video. PauseVideo() and ResumeVideo() forward
 * host lifecycle events to the SDK.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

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
 * Class : Adapter<br>
 * Description : Behaviors for Charboost Video advertisement.<br>
 * 
 */
public class ChartboostVideoAdapter extends AdsMogoAdapter {
	protected AdsMogoConfigCenter configCenter;
	protected Activity activity;
	protected AdsMogoConfigInterface adsMogoConfigInterface;

	public ChartboostVideoAdapter(
			AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	/**
	 * 主处理入口方法
	 */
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

		// startFullTimer() is tried first and startTimer() is the fallback if it throws.
		try {
			// 启动计时器先
			startFullTimer();
		} catch (Exception e) {

			startTimer();
		}
		// Key parsing errors and SDK errors are only logged here and no failure result is sent, so
		// the request is left to its timer or to the delegate callbacks.
		try {
			JSONObject jo = new JSONObject(getRation().key);
			String AppID = jo.getString("AppID");
			String AppSignature = jo.getString("AppSignature");
			Chartboost.startWithAppId(activity, AppID, AppSignature);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
			Chartboost.setDelegate(delegate);
			Chartboost.onCreate(activity);
			Chartboost.onStart(activity);
			// The location name must match the one passed to showRewardedVideo in startVideo().
			Chartboost.cacheRewardedVideo("Achievements");

		} catch (Exception e) {
			L.w("AdsMOGO SDK", "chartboost video init error", e);
			
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "charboost video time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public Ration click() {

		return null;
	}

	/**
	 * 开始播放
	 */
	@Override
	public void startVideo() {
		super.startVideo();
		L.v("AdsMOGO SDK", "chartboost video startVideo ");
		// The show is reported before playback is requested, so it counts even if Chartboost does
		// not play the video.
		sendInterstitialShowSucceed();
		Chartboost.showRewardedVideo("Achievements");

	}

	/**
	 * Callback and delegate methods for Chartboost Ads
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			L.v("AdsMOGO SDK", "chartboost video didCacheRewardedVideo");
			sendInterstitialRequestResult(true);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			L.e("AdsMOGO SDK", "chartboost video didFailToLoadRewardedVideo");
			sendInterstitialRequestResult(false);

		}

		@Override
		public void didDismissRewardedVideo(String location) {

		}

		@Override
		public void didCloseRewardedVideo(String location) {
			L.v("AdsMOGO SDK", "chartboost video didCloseRewardedVideo");
			sendInterstitialCloseed(false);
		}

		@Override
		public void didClickRewardedVideo(String location) {
			L.v("AdsMOGO SDK", "chartboost video didClickRewardedVideo");
			sendInterstitialClickCount();
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			L.v("AdsMOGO SDK", "chartboost video didCompleteRewardedVideo "
					+ reward);
			// The reward amount from Chartboost is passed to the framework unchanged.
			sendVideoReward(reward);
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			L.v("AdsMOGO SDK", "chartboost video didDisplayRewardedVideo");
		}

		@Override
		public void willDisplayVideo(String location) {

		}
	};

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "Charboost video finish");
		// Ends the SDK session for the activity stored by handle().
		Chartboost.onStop(activity);
		Chartboost.onDestroy(activity);

	}

	@Override
	public void changeCurrentActivity() {
		super.changeCurrentActivity();
		L.v("AdsMOGO SDK",
				"chartboost Video 播放中被返回，调用发送失败");
		// Leaving the activity while the video is playing is reported as a failed request.
		sendInterstitialRequestResult(false);

	}

	@Override
	public void PauseVideo() {
		super.PauseVideo();
		// Pause and resume are forwarded to the SDK for the same stored activity, after the
		// superclass handling.
		Chartboost.onPause(activity);
	}

	@Override
	public void ResumeVideo() {
		super.ResumeVideo();
		Chartboost.onResume(activity);
	}

}
