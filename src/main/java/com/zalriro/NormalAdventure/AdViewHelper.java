/*
 * Shows interstitial ads from one of two networks, chosen by the device locale. When the locale
 * country is CN it uses the AdsMogo interstitial manager; otherwise it creates an AdMob
 * InterstitialAd ten seconds after construction. The static showInterstitial and
 * refreshInterstitial post messages to a Handler built by the constructor, so the work runs in
 * showInterstitialInner and refreshInterstitialInner on the thread that constructed the helper.
 * For AdMob, isLoading and isReady allow one load at a time: a refresh starts a load, onReceiveAd
 * marks it ready, and a show uses it up.
 */
package com.zalriro.NormalAdventure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adapters.AdsMogoInterstitialCustomEventPlatformAdapter;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adsmogo.interstitial.AdsMogoInterstitialManager;
import com.adsmogo.util.L;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class AdViewHelper implements AdListener {
	
	public static String ADS_MOGO_ID_CN = "YOUR_ADSMOGO_APP_KEY_CN";
	public static String ADS_MOGO_ID_INTERN = "YOUR_ADSMOGO_APP_KEY_INTERN";
	
	//for admob
	private InterstitialAd interstitial;
	private String admobID = "YOUR_ADMOB_PUBLISHER_ID";
	//for Interstital  advertising
	boolean isReady = false;
	boolean isLoading = false;
	
	protected NormalAdventure mActivity;
	
	/**
	 * Does nothing until a constructor has set mHandler; on the CN path the show runs after 1 ms,
	 * on the other after 500 ms.
	 */
	public static void showInterstitial()
	{
		if(mHandler != null)
		{
			if(AndroidBridgeManager.nativeIsSimplifiedChinese())
			{
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_INTERSTITIAL, 1);
			}
			else
			{
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_INTERSTITIAL, 500);
			}
		}
	}
	
	public static void refreshInterstitial()
	{
		if(mHandler != null)
		{
			mHandler.sendEmptyMessage(MSG_REFRESH_INTERSTITIAL);	
		}
	}
	
	
	static final int MSG_SHOW_INTERSTITIAL = 1;
	static final int MSG_REFRESH_INTERSTITIAL = 2;
	
	/**
	 * Static, so each new AdViewHelper replaces the Handler used by the static entry points, and
	 * messages then reach the newest instance.
	 */
	protected static Handler mHandler;
		
	AdsMogoInterstitialListener adsmogoFullListener = new AdsMogoInterstitialListener()
	{
		@Override
		public void onInitFinish() 
		{
		}
		@Override
		public void onInterstitialClickAd(String adName) 
		{
			L.v("AdsMOGO SDK", "=====onInterstitialClickAd=====:"+adName);	
		}

		@Override
		public void onInterstitialRealClickAd(String adName) 
		{
			L.v("AdsMOGO SDK", "=====onInterstitialRealClickAd=====:"+adName);
		}
		
		@Override
		public View onInterstitialGetView() 
		{
			L.v("AdsMOGO SDK", "=====onInterstitialGetView=====");
			return null;
		}

		@Override
		public boolean onInterstitialClickCloseButton() 
		{
			L.v("AdsMOGO SDK", "=====关闭按钮回调=====  ");
			// The default interstitial is closed here directly, and only when the manager has one.
			if(AdsMogoInterstitialManager.shareInstance().defaultInterstitial() != null)
				AdsMogoInterstitialManager.shareInstance().defaultInterstitial().closeAdsMogoInterstitial();
			return true;
		}

		@Override
		public void onInterstitialCloseAd(boolean isAutomaticClosing) 
		{
			if(isAutomaticClosing == true)
				L.v("AdsMOGO SDK", "=====自动关闭=====  ");
			else if(isAutomaticClosing == false)
				L.v("AdsMOGO SDK", "=====手动关闭=====  ");			
		}

		@Override
		public Class<? extends AdsMogoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
				AdsMogoCustomEventPlatformEnum enumIndex) 
		{		
			return null;
		}

		@Override
		public void onShowInterstitialScreen(String adName) 
		{
			L.v("AdsMOGO SDK", "======onShowInterstitialScreen=====");
		}

		@Override
		public boolean onInterstitialStaleDated(String adName) 
		{
			L.v("AdsMOGO SDK", "=====onInterstitialStaleDated=====");
			return false;
		}
	};
	
	public AdViewHelper(NormalAdventure activity)
	{
		mActivity = activity;
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_INTERSTITIAL:
				{
					showInterstitialInner();		
					break;
				}
				case MSG_REFRESH_INTERSTITIAL:
				{
					refreshInterstitialInner();		
					break;
				}
				default:
					break;
				}
			}
		};
		
		String adskey = ADS_MOGO_ID_INTERN;
		if(AndroidBridgeManager.nativeIsSimplifiedChinese())
			adskey = ADS_MOGO_ID_CN;
			
		if(AndroidBridgeManager.nativeIsSimplifiedChinese())
		{
			AdsMogoInterstitialManager.setDefaultInitAppKey(adskey);
	    	AdsMogoInterstitialManager.setInitActivity(mActivity);
	    	AdsMogoInterstitialManager.shareInstance().initDefaultInterstitial();
	    	AdsMogoInterstitialManager.shareInstance().defaultInterstitial().setAdsMogoInterstitialListener(adsmogoFullListener);
		}
		else
		{
			// The AdMob ad is created ten seconds later; until then interstitial is null, so
			// refreshInterstitialInner and showInterstitialInner do nothing.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					// Runs before the ad is built so that an id from the online config, if
					// present, is the one passed to the InterstitialAd constructor.
					refreshAdMobID();
					interstitial = new InterstitialAd(mActivity, admobID);
					// Set the AdListener.
					interstitial.setAdListener(AdViewHelper.this);
				}
			}, 10 * 1000);
		}
	}
	
	// Takes the AdMob id from the online config when it is set, otherwise keeps the default
	public void refreshAdMobID() 
	{
		String admob_id = MobclickAgent.getConfigParams(mActivity, "ADMOB_ID");
		if(admob_id != null)
		{
			try
			{
				// A missing or empty config value leaves the current admobID in place.
				if(!admob_id.equalsIgnoreCase(""))
					admobID = admob_id;
			}
			catch(Exception e)
			{
			}		
		}  
	}
	
	public void showInterstitialInner()
	{
		if(AndroidBridgeManager.nativeIsSimplifiedChinese())
		{
			// On the CN path the AdsMogo manager decides whether an ad is available; isReady is
			// not consulted.
			AdsMogoInterstitialManager.shareInstance().defaultInterstitialShow(false);
		}
		else
		{
			if(isReady && interstitial != null)
			{
				interstitial.show();
				// Clearing isReady means a second show does nothing until a refresh has loaded a
				// new ad.
				isReady = false;
			} 
		}	
	}
	
	
	public void refreshInterstitialInner()
	{
		// Skipped on the CN path, while a load is pending, or while a loaded ad is waiting, so at
		// most one AdMob request is in flight.
		if(!AndroidBridgeManager.nativeIsSimplifiedChinese()
				&& isReady == false && isLoading == false)
			if(interstitial != null)
			{
				isLoading = true;
				AdRequest adRequest = new AdRequest();
				interstitial.loadAd(adRequest);
			}	
	}
	
	@Override
	public void onDismissScreen(Ad ad)
	{
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) 
	{
		// Only isLoading is reset on failure, so the next refresh can try again.
		isLoading = false;
	}
	
	@Override
	public void onReceiveAd(Ad ad) 
	{
		// Only a callback for the ad created by this helper marks it ready.
		if(ad == interstitial && interstitial != null)
		{
			isReady = true;
			isLoading = false;
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
	}

	@Override
	public void onPresentScreen(Ad ad) 
	{
	}
}
