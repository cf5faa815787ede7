/*
 * Stand-in for the AdsMogo ad-mediation SDK (com.adsmogo): an interstitial. It loads an ad on the main
 * thread (onInitFinish), shows it as a dialog naming the app key with a close button
 * (onShowInterstitialScreen), and loads the next once it is closed (onInterstitialCloseAd).
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdsMogoInterstitial {

	private final Activity activity;
	private final String appKey;
	private AdsMogoInterstitialListener listener;
	private boolean loaded;
	private Dialog dialog;

	AdsMogoInterstitial(Activity activity, String appKey) {
		this.activity = activity;
		this.appKey = appKey;
		load();
	}

	private void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onInitFinish();
				}
			}
		});
	}

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		this.listener = listener;
	}

	void show() {
		if (!loaded || dialog != null) {
			return;
		}
		loaded = false;
		View ad = listener != null ? listener.onInterstitialGetView() : null;
		if (ad == null) {
			TextView text = new TextView(activity);
			text.setText("AdsMogo interstitial " + appKey);
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.CYAN);
			text.setPadding(40, 40, 40, 40);
			ad = text;
		}
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null || !listener.onInterstitialClickCloseButton()) {
					closeAdsMogoInterstitial();
				}
			}
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ad);
		layout.addView(close);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dialog = null;
				if (listener != null) {
					listener.onInterstitialCloseAd(false);
				}
				load();
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onShowInterstitialScreen("AdsMogo");
		}
	}

	public void closeAdsMogoInterstitial() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
