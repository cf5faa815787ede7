/*
 * Stand-in for the Chartboost ad service's SDK (not rebuilt): the calls the AdsMogo adapters make.
 * After startWithAppId with an app id and a signature, caching an ad for a location succeeds;
 * without them it fails (SESSION_NOT_STARTED). A cached ad shows as a dialog on the started
 * activity, and its Close button ends it; a rewarded video then pays the reward that the
 * application meta-data "chartboost.reward" sets (0 when unset). The delegate hears on the main
 * thread; nothing reaches Chartboost.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	private static Activity activity;
	private static String appId, appSignature;
	private static ChartboostDelegate delegate;
	/** "interstitial LOCATION" or "video LOCATION" for each cached ad. */
	private static final Set<String> cached = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Chartboost.activity = activity;
		Chartboost.appId = appId;
		Chartboost.appSignature = appSignature;
	}

	/** Everything goes to the log at any level. */
	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}

	/**
	 * These lifecycle calls do nothing in this stub, unlike the Chartboost SDK, which uses them to
	 * follow the activity that shows its ads.
	 */
	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	/** The started activity is gone, and its cached ads with it. */
	public static void onDestroy(Activity activity) {
		if (activity == Chartboost.activity) {
			Chartboost.activity = null;
			cached.clear();
		}
	}

	public static void cacheInterstitial(final String location) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!delegate.shouldRequestInterstitial(location)) {
					return;
				}
				if (started()) {
					cached.add("interstitial " + location);
					delegate.didCacheInterstitial(location);
				} else {
					delegate.didFailToLoadInterstitial(location, CBImpressionError.SESSION_NOT_STARTED);
				}
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		post(new Runnable() {
			@Override
			public void run() {
				if (started()) {
					cached.add("video " + location);
					delegate.didCacheRewardedVideo(location);
				} else {
					delegate.didFailToLoadRewardedVideo(location, CBImpressionError.SESSION_NOT_STARTED);
				}
			}
		});
	}

	public static void showInterstitial(final String location) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!cached.remove("interstitial " + location)) {
					delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
				} else if (delegate.shouldDisplayInterstitial(location)) {
					show("Chartboost interstitial: " + location, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							delegate.didDismissInterstitial(location);
							delegate.didCloseInterstitial(location);
						}
					});
					delegate.didDisplayInterstitial(location);
				}
			}
		});
	}

	public static void showRewardedVideo(final String location) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!cached.remove("video " + location)) {
					delegate.didFailToLoadRewardedVideo(location, CBImpressionError.NO_AD_FOUND);
				} else if (delegate.shouldDisplayRewardedVideo(location)) {
					delegate.willDisplayVideo(location);
					final int reward = reward();
					show("Chartboost rewarded video: " + location, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							delegate.didCompleteRewardedVideo(location, reward);
							delegate.didDismissRewardedVideo(location);
							delegate.didCloseRewardedVideo(location);
						}
					});
					delegate.didDisplayRewardedVideo(location);
				}
			}
		});
	}

	private static boolean started() {
		return activity != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
	}

	private static void show(String text, DialogInterface.OnDismissListener onClose) {
		new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("Close", null)
				.setOnDismissListener(onClose).show();
	}

	private static int reward() {
		try {
			return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt("chartboost.reward");
		} catch (Exception e) {
			return 0;
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
