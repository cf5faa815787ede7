/*
 * Static entry points that native game code calls for Android-side work: the social screen, the
 * translation-file dialog, store pages, analytics events and online parameters. The constructor
 * stores the activity and a Handler in static fields. Most entry points post to that Handler, so
 * the work runs on the thread that built the manager instead of the caller's thread. Some of them
 * first check for null and do nothing before construction. fileChosen goes the other way and
 * queues a native callback onto the Cocos2d-x GL thread.
 */
package com.zalriro.NormalAdventure;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmetia.core.CoreConfig;
import com.elmetia.open.ElmeTia;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AndroidBridgeManager
{
	/**
	 * Static, so every entry point uses the activity from the most recently built manager.
	 */
	protected static NormalAdventure mActivity;
	
	static final int MSG_OPEN_SOCIAL = 1;
	static final int MSG_OPEN_I18NLOADER_DIALOG = 2;

	protected static Handler mHandler;

	public AndroidBridgeManager(NormalAdventure ctx) 
	{
		mActivity = ctx;
			
		// Messages carry only a code in what; codes not listed below are ignored.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_OPEN_SOCIAL:
					openSocial();
					break;
				case MSG_OPEN_I18NLOADER_DIALOG:
					openI18NLoaderDialog();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void openSocial()
	{
		ElmeTia.show();
	}
	
	private void openI18NLoaderDialog()
	{
		mActivity.openI18NLoaderDialog();
	}
	
	public static native void i18nFileChossedInMangager(final String filePath);
	/** Tells the game of a reward claimed in the community: the item type and the amount. */
	public static native void rewardReceivedInMangager(String typeId, int value);

	public void fileChosen(final String filePath)
	{
		// The native callback is run on the renderer's GL thread through queueEvent, not on the
		// thread that reported the chosen file.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				i18nFileChossedInMangager(filePath);
			}
		});
	}

	public static void nativeOpenSocial()
	{
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(MSG_OPEN_SOCIAL);
		}
	}
	
	/** Opens the topic composer over the open SDK, with the gallery straight away. */
	public static void nativePublishTopic(final int categoryId, final String title)
	{
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					CoreConfig.getInstance().publishTopic(categoryId, title);
				}
			});
		}
	}

	public static void nativeShowI18NDialog()
	{
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(MSG_OPEN_I18NLOADER_DIALOG);
		}
	}
	
	public static boolean nativeNeedShowI18NLoader()
	{
		return true;
	}

	public static String nativeGetOnlineParam(String key)
	{
		// Returns an empty string before any manager exists; otherwise the value comes from the
		// Umeng online configuration for that key.
		return mActivity == null ? "" : MobclickAgent.getConfigParams(mActivity, key);
	}

	public static void nativeReportEvent(final String key)
	{
		if(mActivity != null && mHandler != null)
		{
			// The event is sent from the handler's thread, and nothing is recorded if the manager
			// has not been built.
			mHandler.post(new Runnable() {
	            public void run() 
				{
					MobclickAgent.onEvent(mActivity, key);
	            }
	        });
		}
	}
	
	public static void nativeDoBeforeKillProcess()
	{
		if(mActivity != null)
		{
			MobclickAgent.onKillProcess(mActivity);
		}
	}
	
	/**
	 * Hands ElmeTia setup to the activity, run on the handler's thread.
	 */
	public static void nativeInitElmeTia()
	{
		if (mActivity != null)
		{
			mHandler.post(new Runnable() 
			{
				public void run() 
				{
					mActivity.initElmeTia();
				}
			});
		}
	}
	
	/**
	 * Compares only the country of the current locale, so English with country CN counts as well
	 * as Chinese with CN; mActivity must already be set.
	 */
	public static boolean nativeIsSimplifiedChinese()
	{
		return mActivity.getResources().getConfiguration().locale.getCountry().equals("CN");
	}
	
	public static boolean nativeIsTraditionalChinese()
	{
		return mActivity.getResources().getConfiguration().locale.getCountry().equals("TW");
	}
	
	public static void nativeRateUs()
	{
		//强制延时100ms
		mHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				String packname = mActivity.getPackageName();        			 
				packname = "com.zalriro.NormalAdventure";
				Uri uri = Uri.parse("market://details?id=" + packname);
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);    
				try 
				{  
					mActivity.startActivity(myAppLinkToMarket);  
				} 
				catch (ActivityNotFoundException e) 
				{  
					Toast.makeText(mActivity, "Unable to find market app", Toast.LENGTH_LONG).show();  
				} 
			}
		}, 100);
	}
	
	public static void nativeGetStrangeAdventure()
	{
		mHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				String packname = mActivity.getPackageName();        			 
				packname = "com.zalriro.StrangeAdventure"; 
				Uri uri = Uri.parse("market://details?id=" + packname);
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);    
				try 
				{  
					mActivity.startActivity(myAppLinkToMarket);  
				} 
				catch (ActivityNotFoundException e) 
				{  
					Toast.makeText(mActivity, "Unable to find market app", Toast.LENGTH_LONG).show();  
				} 
			}
		}, 100);
	}
	
	public static void nativeShowAppWall()
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				
			}
		});
	}
}
