/*
 * Requests native ads from the MobiSage SDK and turns each returned ad into an AdsMogoNativeAdInfo
 * for the mediation layer. handle starts the timeout timer, reads the publisher and slot from the
 * ration key JSON and starts an asynchronous factory load, whose outcome arrives in
 * MobiSageListener. On success, each ad gets a content map and an AdapterListener that forwards
 * attach and click to the SDK ad and reports them through its own AdsCount. Parse or setup
 * exceptions, the SDK error callback and the timeout all call sendResult(false) with an ad count
 * of 0.
 */
package com.adsmogo.natives.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.natives.AdsMogoNativeAdInfo;
import com.adsmogo.natives.adapters.AdsMogoNativeAdapter;
import com.adsmogo.natives.adapters.AdsMogoNativeAdapterCountListeneParent;
import com.adsmogo.natives.adapters.AdsMogoNativeAdapterListener;
import com.adsmogo.natives.model.Ration;
import com.adsmogo.natives.statistics.AdsCount;
import com.adsmogo.natives.util.L;
import com.mobisage.android.MobiSageAdNative;
import com.mobisage.android.MobiSageAdNativeFactory;
import com.mobisage.android.MobiSageAdNativeFactoryListener;
import com.mobisage.android.MobiSageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MobiSageAdapter extends AdsMogoNativeAdapter {
	private MobiSageAdNativeFactory mMobiSageAdNativeFactory;

	public MobiSageAdapter(Ration ration, Activity activity) {
		super(ration, activity);
	}

	@Override
	public void handle(int reqAD) {
		ads.setAdn(reqAD);
		// The activity is held weakly, so it may have been collected since construction; in that
		// case nothing is requested and no result is sent.
		activity = weakReference.get();
		if (activity == null) {
			L.e("AdsMOGO SDK", "activity 为空!");
			return;
		}
		try {
			// The timer starts before parsing, so a slow SDK load ends in requestTimeOut.
			startTimer();
			// A key without PublisherID or slotToken makes getString throw, which lands in the
			// catch below as a failed request.
			JSONObject keyObj = new JSONObject(getRation().key);
			String PublisherID = keyObj.getString("PublisherID");
			String slotToken = keyObj.getString("slotToken");
			MobiSageManager.getInstance().initMobiSageManager(activity, PublisherID);

			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("disableToLoad", true);

			// Requests the screen width minus 10 dp in pixels, e.g. 1080 px at density 3 gives
			// 1080 - 30 = 1050.
			int adWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels - 10 * activity
					.getResources().getDisplayMetrics().density);

			mMobiSageAdNativeFactory = new MobiSageAdNativeFactory(activity, // context
					slotToken, // 由admin网站提供，广告位ID
					reqAD, // 类型
					adWidth, // 期望广告的宽度, 单位为像素
					0, // 期望广告的高度, 单位为像素
					hashmap);
			mMobiSageAdNativeFactory.setMobiSageAdNativeGroupListener(new MobiSageListener());
			mMobiSageAdNativeFactory.load();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "mobisage fail error:" + e.getMessage());
			ads.setAdr(0);
			sendResult(false, ads);
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "mobisage requestTimeOut");
		ads.setAdr(0);
		sendResult(false, ads);
	}

	@Override
	public void finish() {
		// Dropping the core listener after finishing keeps callbacks that arrive later from
		// reaching it.
		adsMogoNativeCoreListener = null;
		L.d("AdsMOGO SDK", "mobisage finished");
	}

	@Override
	public void clearCache() {
		if (mMobiSageAdNativeFactory != null) {
			mMobiSageAdNativeFactory = null;
		}
		super.clearCache();
	}

	private class AdapterListener extends AdsMogoNativeAdapterCountListeneParent implements AdsMogoNativeAdapterListener {

		private MobiSageAdNative nativeAd;
		private AdsCount adsCount;

		public AdapterListener(MobiSageAdNative data, AdsCount adsCount) {
			nativeAd = data;
			this.adsCount = adsCount;
		}

		@Override
		public void onAttachAdView(ViewGroup view) {
			nativeAd.attachToView(view);
			// The flag is cleared after the first report, so later attaches still bind the view
			// but send no further impression unless the flag is set again.
			if (isSendShow) {
				MobiSageAdapter.this.sendOnAttachAdView(adsCount);
				isSendShow = false;
			} else {
				L.d("AdsMOGO SDK", "Do not send OnAttachAdView");
			}

		}

		@Override
		public void onClickAd() {
			nativeAd.handleClick();
			// Same one-time rule as for attach: every click reaches the SDK, but only the first is
			// reported.
			if (isSendClick) {
				MobiSageAdapter.this.sendonClickAd(adsCount);
				isSendClick = false;
			} else {
				L.d("AdsMOGO SDK", "Do not send onClickAd");
			}

		}
	}

	private class MobiSageListener implements MobiSageAdNativeFactoryListener {

		@Override
		public void onMobiSageNativeGroupError(MobiSageAdNativeFactory factory, String error) {
			L.e("AdsMOGO SDK", "mobisage request fail ,errorCode is" + error);
			ads.setAdr(0);
			sendResult(false, ads);
		}

		@Override
		public void onMobiSageNativeGroupSuccess(MobiSageAdNativeFactory factory) {
			L.d("AdsMOGO SDK", "mobisage request success");
			infos = new ArrayList<AdsMogoNativeAdInfo>();
			List<String> ads_list = new ArrayList<String>();
			// Each item is mapped on its own; an exception skips only that item.
			List<MobiSageAdNative> items = factory.getAdNatives();
			for (MobiSageAdNative item : items) {

				try {
					adsMogoNativeAdInfo = new AdsMogoNativeAdInfo();
					AdsCount ads_ImpAndClk = new AdsCount();
					ads_ImpAndClk.setAppid(getAppID());
					ads_ImpAndClk.setNid(getRation().nid);
					ads_ImpAndClk.setType(getRation().type);
					ads_ImpAndClk.setNwid(getRation().type);
					ads_ImpAndClk.setAdsize("80");
					HashMap<String, Object> hashmap = item.getContent();
					ads_ImpAndClk.setAdid(String.valueOf(hashmap.get("id")));

					// Entries look like "type|id", e.g. type 5 and id 123 give "5|123".
					String req_ads = getRation().type + "|" + hashmap.get("id");
					ads_list.add(req_ads);
					HashMap<String, Object> content = new HashMap<String, Object>();
					content.put("title", hashmap.get("title"));
					content.put("description", hashmap.get("desc"));
					// Fields the SDK content does not supply are filled with empty strings or "0"
					// so the map always has the same keys.
					content.put("link", "");
					content.put("latype", "10");
					content.put("rating", "");
					content.put("icon_url", hashmap.get("logo"));
					content.put("icon_width", "0");
					content.put("icon_height", "0");
					content.put("image_url", hashmap.get("image"));
					content.put("image_width", "0");
					content.put("image_height", "0");
					content.put("ration_name", "艾德思奇");
					adsMogoNativeAdInfo.setContent(content);
					adsMogoNativeAdInfo.setAdsMogoNativeAdapterListener(new AdapterListener(item, ads_ImpAndClk));
					infos.add(adsMogoNativeAdInfo);
				} catch (Exception e) {
					e.printStackTrace();
					L.e("AdsMOGO SDK", "mobisage fail error:" + e.getMessage());
				}

			}
			// The count is the number of items the SDK returned, so it includes any item whose
			// mapping threw above.
			ads.setAdr(items.size());
			ads.setAds(ads_list);
			sendResult(true, ads);
		}

	}
}
