/*
 * Stand-in for the AdsMogo mediation SDK's adapter base (an ad service, not rebuilt). The host
 * creates an adapter by reflection with (AdsMogoConfigInterface, Ration), calls handle() to
 * request an ad, then showInterstitialAd() or startVideo(), and finish() at the end; the adapter
 * reports back to the host through its AdsMogoConfigInterface. A started timer calls
 * requestTimeOut() on the main thread when no request result came in time.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {

	/** How long the host waits for a request result. */
	public static final long TIMEOUT_MS = 30000;

	protected WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	private final Ration ration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract void requestTimeOut();

	public abstract Ration click();

	public abstract void finish();

	public void showInterstitialAd() {
	}

	public void startVideo() {
	}

	public void changeCurrentActivity() {
	}

	public void PauseVideo() {
	}

	public void ResumeVideo() {
	}

	public Ration getRation() {
		return ration;
	}

	/** The timer of a full-screen ad. */
	public void startFullTimer() {
		startTimer();
	}

	public void startTimer() {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, TIMEOUT_MS);
	}

	public void sendInterstitialRequestResult(boolean success) {
		handler.removeCallbacks(timeout);
		AdsMogoConfigInterface host = adsMogoConfigInterfaceReference.get();
		if (host != null) {
			host.onRequestResult(this, success);
		}
	}

	public void sendInterstitialShowSucceed() {
		AdsMogoConfigInterface host = adsMogoConfigInterfaceReference.get();
		if (host != null) {
			host.onShowSucceed(this);
		}
	}

	public void sendInterstitialClickCount() {
		AdsMogoConfigInterface host = adsMogoConfigInterfaceReference.get();
		if (host != null) {
			host.onClick(this);
		}
	}

	public void sendInterstitialCloseed(boolean isAutomaticClosing) {
		AdsMogoConfigInterface host = adsMogoConfigInterfaceReference.get();
		if (host != null) {
			host.onClosed(this, isAutomaticClosing);
		}
	}

	public void sendVideoReward(int reward) {
		AdsMogoConfigInterface host = adsMogoConfigInterfaceReference.get();
		if (host != null) {
			host.onVideoReward(this, reward);
		}
	}
}
