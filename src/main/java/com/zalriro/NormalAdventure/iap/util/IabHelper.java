package com.zalriro.NormalAdventure.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game's in-app billing on Google Play's billing service. Setup, queries and consumption answer
 * their listeners on the main thread; a purchase is answered through the activity's
 * onActivityResult, which hands it to handleActivityResult. Every purchase answer names the SKU.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public boolean mSetupDone = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** The key checks signed purchase data; the billing service's answers here carry no signature. */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final int response = InAppBillingService.isBillingSupported();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSetupDone = response == InAppBillingService.RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up");
		}
		final Inventory inventory = new Inventory();
		for (Map.Entry<String, String> owned : InAppBillingService.getPurchases().entrySet()) {
			inventory.mPurchases.put(owned.getKey(), new Purchase(owned.getKey(), owned.getValue()));
		}
		if (querySkuDetails) {
			for (String sku : moreSkus) {
				String price = InAppBillingService.getPrice(sku);
				if (price != null) {
					inventory.mSkuDetails.put(sku, new SkuDetails(price));
				}
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(InAppBillingService.RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up");
		}
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		InAppBillingService.buy(act, requestCode, sku);
	}

	/** Takes the purchase screen's answer; false when the result is not the pending purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data != null ? data.getIntExtra("RESPONSE_CODE", InAppBillingService.RESULT_USER_CANCELED)
				: InAppBillingService.RESULT_USER_CANCELED;
		String token = data != null ? data.getStringExtra("purchaseToken") : null;
		listener.onIabPurchaseFinished(new IabResult(response), new Purchase(mPurchasingSku, token));
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = new IabResult(InAppBillingService.consume(purchase.getToken()));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(new IabResult(InAppBillingService.consume(purchase.getToken())));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}
}
