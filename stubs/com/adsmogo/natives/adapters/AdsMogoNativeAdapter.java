/*
 * Stand-in for the AdsMogo mediation SDK's native adapter base (an ad service, not rebuilt). The
 * host creates an adapter by reflection with (Ration, Activity), sets its core listener, and calls
 * handle(number of ads); the adapter reports the ads, their shows and clicks to the core listener.
 * A started timer calls requestTimeOut() on the main thread when no result came in time.
 */
package com.adsmogo.natives.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsmogo.natives.AdsMogoNativeAdInfo;
import com.adsmogo.natives.AdsMogoNativeCoreListener;
import com.adsmogo.natives.model.Ration;
import com.adsmogo.natives.statistics.AdsCount;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdsMogoNativeAdapter {

	/** How long the host waits for a result. */
	public static final long TIMEOUT_MS = 30000;

	public AdsMogoNativeCoreListener adsMogoNativeCoreListener;
	protected Activity activity;
	protected WeakReference<Activity> weakReference;
	protected AdsCount ads = new AdsCount();
	protected List<AdsMogoNativeAdInfo> infos;
	protected AdsMogoNativeAdInfo adsMogoNativeAdInfo;
	private final Ration ration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoNativeAdapter(Ration ration, Activity activity) {
		this.ration = ration;
		weakReference = new WeakReference<Activity>(activity);
	}

	public abstract void handle(int reqAD);

	public abstract void requestTimeOut();

	public abstract void finish();

	public void clearCache() {
		infos = null;
		adsMogoNativeAdInfo = null;
	}

	public Ration getRation() {
		return ration;
	}

	public String getAppID() {
		return adsMogoNativeCoreListener != null ? adsMogoNativeCoreListener.getAppID() : null;
	}

	public void startTimer() {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, TIMEOUT_MS);
	}

	public void sendResult(boolean success, AdsCount ads) {
		handler.removeCallbacks(timeout);
		if (adsMogoNativeCoreListener != null) {
			adsMogoNativeCoreListener.onRequestResult(this, success, ads, success ? infos : null);
		}
	}

	public void sendOnAttachAdView(AdsCount adsCount) {
		if (adsMogoNativeCoreListener != null) {
			adsMogoNativeCoreListener.onAttachAdView(adsCount);
		}
	}

	public void sendonClickAd(AdsCount adsCount) {
		if (adsMogoNativeCoreListener != null) {
			adsMogoNativeCoreListener.onClickAd(adsCount);
		}
	}
}
