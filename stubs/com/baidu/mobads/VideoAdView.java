/*
 * Stand-in for the Baidu mobads ad service's SDK (not rebuilt): a video ad view. With an app sid
 * and an ad place, a request prepares the video; without them it fails. A started video shows a
 * placeholder (white text on black) for its duration, then finishes and hides. The listener hears
 * on the main thread; nothing reaches Baidu.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class VideoAdView extends TextView {

	public enum VideoDuration {
		DURATION_15_SECONDS(15), DURATION_30_SECONDS(30), DURATION_45_SECONDS(45);

		final int seconds;

		VideoDuration(int seconds) {
			this.seconds = seconds;
		}
	}

	public enum VideoSize {
		SIZE_16x9
	}

	private static String appSid;
	private final String adPlaceId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoAdViewListener listener;
	private VideoAdRequest prepared;

	public VideoAdView(Context context, String adPlaceId) {
		super(context);
		this.adPlaceId = adPlaceId;
		setVisibility(GONE);
		setBackgroundColor(Color.BLACK);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public static void setAppSid(Context context, String appSid) {
		VideoAdView.appSid = appSid;
	}

	public void setListener(VideoAdViewListener listener) {
		this.listener = listener;
	}

	public void requestAd(final VideoAdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(appSid) || TextUtils.isEmpty(adPlaceId)) {
					listener.onVideoError();
				} else {
					prepared = request;
					listener.onVideoPrepared();
				}
			}
		});
	}

	public void startVideo() {
		if (prepared == null) {
			listener.onVideoError();
			return;
		}
		setText("Baidu video ad: " + prepared.duration.seconds + " s");
		setVisibility(VISIBLE);
		listener.onVideoStart();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				listener.onVideoFinish();
			}
		}, prepared.duration.seconds * 1000L);
		prepared = null;
	}
}
