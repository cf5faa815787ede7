/*
 * Loads a Baidu video ad and reports its progress to the mediation framework. handle() takes the
 * config interface, activity and config center from weak references, starts a timeout timer and
 * reads AppID and AdPlaceID from the ration's JSON key. It then adds a VideoAdView to the config
 * center's view and requests a 16:9 ad whose length comes from the static duration setting.
 * BaiduVideoListener turns SDK callbacks into framework reports: prepared means success, error
 * means failure, start means shown, click is counted and finish means closed. startVideo() plays
 * the view that handle() created.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;
import com.baidu.mobads.AdService;
import com.baidu.mobads.VideoAdRequest;
import com.baidu.mobads.VideoAdView;
import com.baidu.mobads.VideoAdViewListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 类 : BaiduVideoAdapter<br>
 * 功能描述：百度 视频广告适配器
 */
public class BaiduVideoAdapter extends AdsMogoAdapter {

	/**
	 * 设置video 显示时间枚举
	 * <p>
	 */
	public enum BAIDU_DURATION_SECONDS {
		BAIDU_DURATION_15_SECONDS, BAIDU_DURATION_30_SECONDS, BAIDU_DURATION_45_SECONDS
	}

	/**
	 * Static, so one setting is shared by every adapter instance in the process; handle() reads it
	 * on each call and it starts at 15 seconds.
	 */
	private static BAIDU_DURATION_SECONDS baidu_DURATION_SECONDS = BAIDU_DURATION_SECONDS.BAIDU_DURATION_15_SECONDS;

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	/**
	 * Set only once handle() gets past key parsing and the optional config check; until then it is
	 * null, and startVideo() reports a failure instead of playing.
	 */
	private VideoAdView videoAdView;
	private String AdPlaceID;

	/**
	 * 类 : BaiduVideoListener <br>
	 * 功能描述：百度视频广告回调
	 */
	class BaiduVideoListener implements VideoAdViewListener {
		/**
		 * 播放结束
		 * 
		 */
		@Override
		public void onVideoFinish() {
			L.d("AdsMOGO SDK", "baidu video onVideoFinish");
			// A completed playback is reported to the framework as the ad closing.
			sendInterstitialCloseed(false);
		}

		@Override
		public void onVideoError() {
			L.e("AdsMOGO SDK", "baidu video onVideoError");
			// SDK errors are reported as a failed request.
			sendInterstitialRequestResult(false);
		}

		@Override
		public void onVideoPrepared() {
			L.d("AdsMOGO SDK", "baidu video onVideoPrepared");
			// Goes through sendReady(), so a prepared video counts as a successful request.
			sendReady();
		}

		@Override
		public void onVideoClickAd() {
			L.d("AdsMOGO SDK", "baidu video onVideoClickAd");
			sendInterstitialClickCount();
		}

		@Override
		public void onVideoStart() {
			L.d("AdsMOGO SDK", "baidu video onVideoStart");
			// The show is counted when playback actually starts, not when startVideo() is called.
			sendInterstitialShowSucceed();
		}
	}

	/**
	 * 设置请求的视频时长
	 * 
	 */
	public static void Set_BAIDU_DURATION_SECONDS(
			BAIDU_DURATION_SECONDS baidu_DURATION_SECONDS) {
		// Only requests made by later handle() calls see the new value. If null is passed, none of
		// handle()'s three branches match and mVideoRequest stays null when requestAd is called.
		BaiduVideoAdapter.baidu_DURATION_SECONDS = baidu_DURATION_SECONDS;
	}

	public BaiduVideoAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public void handle() {
		L.v("AdsMOGO SDK", "baidu video handle");
		// Each early return below happens before any timer starts, so no result of any kind is
		// sent for this request.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		Activity context = null;
		WeakReference<Activity> mActivityReference = adsMogoConfigInterface
				.getActivityReference();
		if (mActivityReference == null) {
			return;
		}
		context = mActivityReference.get();
		if (context == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Any exception escaping the inner steps, such as a malformed key or a missing JSON field,
		// ends in the single failure report of the outer catch.
		try {
			try {
				// 启动计时器先
				startFullTimer();
			} catch (Exception e) {
				startTimer();
			}
			// The key must be a JSON object with both fields, e.g.
			// {"AppID":"a1","AdPlaceID":"p1"}; getString throws if either is missing, which the
			// outer catch turns into a failure.
			JSONObject baiduKeyObj = new JSONObject(getRation().key);
			String APP_ID = baiduKeyObj.getString("AppID");
			AdPlaceID = baiduKeyObj.getString("AdPlaceID");
			// The app id is set before the VideoAdView is built below, so it is in place before
			// the request is made.
			VideoAdView.setAppSid(context, APP_ID);
			try {
				if (Class.forName("com.baidu.mobads.AdService") != null) {
					AdService.setChannelId("YOUR_BAIDU_CHANNEL_ID");
				}
			} catch (ClassNotFoundException e) {
				Log.e("AdsMOGO SDK", "您使用的百度SDK不是最佳版本。");
				Log.e("AdsMOGO SDK",
						"建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，");
				Log.e("AdsMOGO SDK",
						"此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，");
				Log.e("AdsMOGO SDK",
						"可以最大程度的保证广告的正常展示及您的APP稳定运行。");
				Log.e("AdsMOGO SDK",
						"The Baidu SDK you are using is not the optimum one.");
				Log.e("AdsMOGO SDK",
						"An updated version from AdsMoGo website is highly recommanded.  It has passed the joint debugging and test of Baidu and AdsMOGO. A more stable version can best optimise your APP performance.");
				try {
					// The dialog appears only on an emulator, and any exception while building or
					// showing it is swallowed so it cannot stop the request.
					if (AdsMogoUtilTool.isEmulator(context)) {
						// 在模拟器上弹出dialog，提示sdk不是最佳版本
						String testModelDialogTitle = "提示";
						String testModelDialogMessage = "您使用的百度SDK不是最佳版本。建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，可以最大程度的保证广告的正常展示及您的APP稳定运行。";
						String testModelDialogButtonYes = "确认";
						String testModelDialogButtonNo = "取消";
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(testModelDialogMessage)
								.setTitle(testModelDialogTitle)
								.setPositiveButton(testModelDialogButtonYes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setNegativeButton(testModelDialogButtonNo,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog dialog = builder.create();
						dialog.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						dialog.show();
					}
				} catch (Exception e1) {
				}
				try {
					// A bai value of 1 in the current config's extra aborts with a failure. If
					// reading it throws, for example because there is no current config data, the
					// request also fails; any other value falls through to the normal request.
					if (configCenter.adsMogoConfigDataList.getCurConfigData()
							.getExtra().bai == 1) {
						sendInterstitialRequestResult(false);
						L.e("AdsMOGO SDK", "非m提供且不允许请求");
						return;
					}
				} catch (Exception e1) {
					sendInterstitialRequestResult(false);
					return;
				}
			}
			videoAdView = new VideoAdView(context, AdPlaceID);
			// The listener is attached before requestAd so that the prepared or error callback
			// reaches this adapter.
			videoAdView.setListener(new BaiduVideoListener());
			VideoAdRequest mVideoRequest = null;
			// Each branch builds the same 16:9 request with a countdown and differs only in
			// duration.
			try {
				if (baidu_DURATION_SECONDS == BAIDU_DURATION_SECONDS.BAIDU_DURATION_15_SECONDS) {
					L.d("AdsMOGO SDK", "baidu video 15 SECONDS");
					// 设置请求15s广告
					mVideoRequest = new VideoAdRequest.Builder()
							.setVideoDuration(VideoAdView.VideoDuration.DURATION_15_SECONDS)
							.setVideoSize(VideoAdView.VideoSize.SIZE_16x9)
							.isShowCountdown(true).build();
				} else if (baidu_DURATION_SECONDS == BAIDU_DURATION_SECONDS.BAIDU_DURATION_30_SECONDS) {
					L.d("AdsMOGO SDK", "baidu video 30 SECONDS");
					// 设置请求30s广告
					mVideoRequest = new VideoAdRequest.Builder()
							.setVideoDuration(VideoAdView.VideoDuration.DURATION_30_SECONDS)
							.setVideoSize(VideoAdView.VideoSize.SIZE_16x9)
							.isShowCountdown(true).build();
				} else if (baidu_DURATION_SECONDS == BAIDU_DURATION_SECONDS.BAIDU_DURATION_45_SECONDS) {
					L.d("AdsMOGO SDK", "baidu video 45 SECONDS");
					// 设置请求45s广告
					mVideoRequest = new VideoAdRequest.Builder()
							.setVideoDuration(VideoAdView.VideoDuration.DURATION_45_SECONDS)
							.setVideoSize(VideoAdView.VideoSize.SIZE_16x9)
							.isShowCountdown(true).build();
				}
			} catch (Exception e) {
				// If building the request throws, it falls back to a 15-second request with the
				// same settings.
				L.d("AdsMOGO SDK", "error,baidu video 15 SECONDS");
				// 设置请求15s广告
				mVideoRequest = new VideoAdRequest.Builder()
						.setVideoDuration(VideoAdView.VideoDuration.DURATION_15_SECONDS)
						.setVideoSize(VideoAdView.VideoSize.SIZE_16x9).isShowCountdown(
								true).build();
			}
			// The view has to be attached to the host container before requestAd. Without a
			// container the request fails at once.
			if (configCenter.getView() != null) {
				configCenter.getView().addView(videoAdView);
				videoAdView.requestAd(mVideoRequest);
			} else {
				L.e("AdsMOGO SDK",
						"baidu view error: configCenter.getView() == null");
				sendInterstitialRequestResult(false);
				return;
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "baidu video err" + e);
			sendInterstitialRequestResult(false);
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "baidu video Sdk time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public Ration click() {

		return null;
	}

	@Override
	public void finish() {

	}

	private void sendReady() {
		sendInterstitialRequestResult(true);
	}

	@Override
	public void startVideo() {
		// If handle() never created the view, for example after an early return or a failed key
		// parse, a failure is reported instead.
		super.startVideo();
		L.i("AdsMOGO SDK", "baidu video SDK-> startVideo ");
		if (videoAdView != null) {
			videoAdView.startVideo();
		} else {
			sendInterstitialRequestResult(false);
		}
	}

}
