/*
 * Wraps Google Play in-app billing through IabHelper for the game. init fills the SKU lists,
 * creates one shared instance and starts setup; a successful setup calls restore. restore queries
 * owned items and prices, reports owned non-consumables, consumes owned consumables and passes
 * prices on. Purchases start at nativeBuyItem and end in mPurchaseFinishedListener, which reports
 * the outcome and consumes bought consumables. Every report to native code is queued on the
 * Cocos2d-x GL thread. The activity forwards its results through handleActivityResult so the
 * purchase flow can finish.
 */
package com.zalriro.NormalAdventure;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zalriro.NormalAdventure.iap.util.IabHelper;
import com.zalriro.NormalAdventure.iap.util.IabResult;
import com.zalriro.NormalAdventure.iap.util.Inventory;
import com.zalriro.NormalAdventure.iap.util.Purchase;
import com.zalriro.NormalAdventure.iap.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MyIAPHelper
{
	/**
	 * Set by init; until then nativeBuyItem does nothing and handleActivityResult returns false.
	 */
	private static MyIAPHelper instance;
	protected Activity mMainActivity;
	
	
	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	protected static Handler mHandler;
	protected IabHelper mHelper;

	
	public static final String SKU_COIN_1 = "normal.coin1";
	public static final String SKU_COIN_2 = "normal.coin2";
	
	public static final String SKU_REMOVE_ADS = "normal.removead";
	
	public static List<String> SKU_CONSUMABLE_ARRAY = new ArrayList<String>();
	public static List<String> SKU_NON_CONSUMABLE_ARRAY = new ArrayList<String>();
	public static List<String> SKU_ALL_ARRAY = new ArrayList<String>();
	
	/**
	 * Fills the SKU lists once, however often init runs.
	 */
	public static void initSKU()
	{
		// After the first call the lists hold two consumables, one non-consumable and three SKUs
		// in all.
		if(!SKU_ALL_ARRAY.isEmpty())
			return;
		SKU_CONSUMABLE_ARRAY.add(SKU_COIN_1);
		SKU_CONSUMABLE_ARRAY.add(SKU_COIN_2);
		
		SKU_NON_CONSUMABLE_ARRAY.add(SKU_REMOVE_ADS);
		
		for(String iter : SKU_CONSUMABLE_ARRAY)
		{
			SKU_ALL_ARRAY.add(iter);		
		}
		
		for(String iter : SKU_NON_CONSUMABLE_ARRAY)
		{
			SKU_ALL_ARRAY.add(iter);		
		}
	}
	
	public static void init(Activity ctx)
	{
		initSKU();
		
		// The Handler is bound to the thread that calls init, and nativeBuyItem's delayed purchase
		// starts there.
		mHandler = new Handler();
		
		instance = new MyIAPHelper();
		instance.mMainActivity = ctx;
        // Create the helper, passing it our context and the public key to verify signatures with
        instance.mHelper = new IabHelper(ctx, base64EncodedPublicKey);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        instance.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("WT", "Problem setting up In-app Billing: " + result);
                }
                else
                {
                	// restore runs only after a successful setup; a failed setup is logged, and no
                	// inventory or prices reach the game.
                	instance.restore();
              
                }
            }
        });
	}
	
	
	public static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
	public void restore()
	{
		if(mHelper != null)
		{
			try
			{
				// The true argument asks for SKU details as well, which supply the prices passed
				// to the game below; any exception from the query is swallowed.
				mHelper.queryInventoryAsync(true, SKU_ALL_ARRAY, mGotInventoryListener);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	
	public static void nativeBuyItem(final String productID)
	{
		// Without an instance the request is dropped silently; otherwise the purchase starts 200
		// ms later on the handler's thread.
		if(instance != null)
			mHandler.postDelayed(new Runnable() 
			{
		        public void run() 
		    	{
		    		instance.buyItem(productID);
		        } 
		    }, 200); 
	}
	
	private void buyItem(final String productID)
	{
		// Purchases requested before setup has finished are ignored, with no report to the game.
		if(mHelper.mSetupDone == true)		
		{
			// The purchase flow is launched from a new thread, and any exception from it is only
			// printed.
			Thread t = new Thread(new Runnable() {
	            @Override
	            public void run() 
	            {
	        		try 
	        		{
	        			mHelper.launchPurchaseFlow(mMainActivity, productID, RC_REQUEST, mPurchaseFinishedListener, "");
	            	} 
	        		catch (Exception e) 
	        		{
	        			e.printStackTrace();
	            	}
	            }
			});
			t.start();  
		}
	}
	
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean retValue = false;
		// Returns false until setup is done, so the caller can treat the result as its own.
		if(instance != null && instance.mHelper != null && instance.mHelper.mSetupDone == true)
		{
			retValue = instance.mHelper.handleActivityResult(requestCode, resultCode, data);
			
		}
		return retValue;
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {	
        	final int res = result.getResponse();
        	boolean isSuccesss = false;
        	// Response 0 is success. Response 7 counts as success only for a non-consumable SKU:
        	// "normal.removead" with 7 reports success, while "normal.coin1" with 7 reports
        	// failure.
        	if (res == 0)
        	{
        		isSuccesss = true;
        	}
        	if(res == 7 && purchase != null && purchase.getSku() != null && SKU_NON_CONSUMABLE_ARRAY.contains(purchase.getSku()))
        	{
        		isSuccesss = true;
        	}
        	final boolean finalIsSucess = isSuccesss;
        	
        	// Without a purchase or its SKU nothing is reported to the game, whatever the
        	// response.
        	if(purchase != null && purchase.getSku() != null)
        	{
        		final String sku = purchase.getSku();
	        	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						purchaseFinishedInMangager(sku, finalIsSucess);
					}
				});
        	}
        	
        	// 这里要注意，非消耗品和订阅都会在这里处理，所以再做次判断
        	if (res == 0 && purchase != null && purchase.getSku() != null && SKU_CONSUMABLE_ARRAY.contains(purchase.getSku()))
        	{
        		// Only a successful consumable purchase is consumed here, so the same coin SKU can
        		// be bought again.
        		mHelper.consumeAsync(purchase, mConsumeFinishedListener);	
        	}
		}
    };
    
    public static native void purchaseFinishedInMangager(final String skuName, final boolean isSuccess);
    public static native void restoreInMangager(final String skuName);
    public static native void setPriceInMangager(final String skuName, final String price);
    
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) 
        {
        	// A null inventory, as after a failed query, reports nothing and consumes nothing.
        	if(inventory != null)
        	{
	            // is item purchased?
	            for(String iter: SKU_NON_CONSUMABLE_ARRAY)
	            {
	            	Purchase alreadyPurchase = inventory.getPurchase(iter);
	            	if(alreadyPurchase != null)
	            	{
	            		// 对于非消耗品，恢复时并不传回sku，只是告诉你你购买过这个产品
	            		final String finalProduct = iter;
	            		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								restoreInMangager(finalProduct);
							}
						});
	            	}
	            }
	            
	            // 对于消耗品，我们需要直接在这恢复时将其消耗掉，不然它不会再支付的时候刷出来
	            List<Purchase> needConsumeList = new ArrayList<Purchase>();
	            for(String iter: SKU_CONSUMABLE_ARRAY)
	            {
	            	Purchase alreadyPurchase = inventory.getPurchase(iter);
	            	if(alreadyPurchase != null)
	            	{
	            		// Owned consumables are collected first and then consumed in one batch
	            		// call.
	            		needConsumeList.add(alreadyPurchase);
	            	}
	            }
	            mHelper.consumeAsync(needConsumeList, mConsumeMultiFinishedListener);
	            
	            // 把商品的售价设置进游戏内容
	            for(String iter: SKU_ALL_ARRAY)
	            {
	            	SkuDetails detail = inventory.getSkuDetails(iter);
	            	// Items with no price or an empty price string are skipped, and no price is
	            	// set in the game for them.
	            	if(detail != null && detail.getPrice() != null && !detail.getPrice().isEmpty())
	            	{
	            		final String finalProduct = iter;
	            		final String finalPrice = detail.getPrice();
	            		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								setPriceInMangager(finalProduct, finalPrice);
							}
						});
	            	}
	            	
	            }
        	}
        };
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            // The result is only logged; a failed consumption is not reported to the game.
            Log.d("WT", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        }
    };
    
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
    {

		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			Log.d("WT", "Hei hei");
		}
    };
}
