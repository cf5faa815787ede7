/*
 * Stand-in for the old AdMob SDK (com.google.ads): a full-screen ad. Nothing reaches AdMob: loadAd
 * answers on the main thread, with an ad for a non-empty ad unit id (else INVALID_REQUEST); show()
 * shows it as a dialog naming the ad unit id, and closing it reports the dismissal.
 */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

public class InterstitialAd implements Ad {

	private final Activity activity;
	private final String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = adUnitId != null && !adUnitId.isEmpty();
				if (listener == null) {
					return;
				}
				if (loaded) {
					listener.onReceiveAd(InterstitialAd.this);
				} else {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.INVALID_REQUEST);
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		TextView ad = new TextView(activity);
		ad.setText("AdMob interstitial " + adUnitId);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.YELLOW);
		ad.setPadding(40, 40, 40, 40);
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
