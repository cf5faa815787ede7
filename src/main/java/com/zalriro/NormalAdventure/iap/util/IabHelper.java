package com.zalriro.NormalAdventure.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's in-app billing on Google Play's billing service. Setup, queries and consumption answer
 * their listeners on the main thread; a purchase is answered through the activity's
 * onActivityResult, which hands it to handleActivityResult. Every purchase answer names the SKU.
 * Each purchase the billing service hands over is checked against the game's public key: one whose
 * data doesn't carry the store's signature fails, and an owned one is left out of the inventory.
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

	/** The response of a purchase whose signature doesn't verify against the public key. */
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public boolean mSetupDone = false;

	/**
	 * Bound to the main looper, so every listener runs on the main thread whichever thread made
	 * the call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	private final String mBase64PublicKey;

	/** The key, X.509 in base64, checks the signature of each purchase's data. */
	public IabHelper(Context ctx, String base64PublicKey) {
		mBase64PublicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The support check runs on the caller's thread. Only the answer is posted.
		final int response = InAppBillingService.isBillingSupported();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is set on the main thread just before the listener runs, so a query
				// started from inside the listener already passes the setup check.
				mSetupDone = response == InAppBillingService.RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Queries and purchases throw until setup has reported RESULT_OK.
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up");
		}
		final Inventory inventory = new Inventory();
		Bundle owned = InAppBillingService.getPurchases();
		// The three lists run in parallel: entry i of each belongs to the same purchase.
		List<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < skus.size(); i++) {
			// A purchase whose signature fails is dropped without notice, so the game sees that
			// SKU as not owned.
			if (verify(data.get(i), signatures.get(i))) {
				// Purchases are keyed by SKU, so a later entry for the same SKU replaces an
				// earlier one.
				inventory.mPurchases.put(skus.get(i), new Purchase(skus.get(i), token(data.get(i))));
			}
		}
		if (querySkuDetails) {
			// moreSkus is read only when querySkuDetails is true. A SKU with no price is left out,
			// and getSkuDetails then returns null for it.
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
				// The query always answers OK, even when purchases were dropped for failing
				// verification.
				listener.onQueryInventoryFinished(new IabResult(InAppBillingService.RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up");
		}
		// Only one purchase is tracked at a time. A second launch before the first answers
		// replaces the request code, the SKU and the listener.
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		InAppBillingService.buy(act, requestCode, sku);
	}

	/** Takes the purchase screen's answer; false when the result is not the pending purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is cleared before it is called. A repeated result with the same request
		// code then returns false instead of being answered twice.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A missing intent counts as a user cancel.
		int response = data != null ? data.getIntExtra("RESPONSE_CODE", InAppBillingService.RESULT_USER_CANCELED)
				: InAppBillingService.RESULT_USER_CANCELED;
		String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		// An answer that the SKU is bought or owned counts only with the purchase's verified data.
		boolean bought = response == InAppBillingService.RESULT_OK
				|| response == InAppBillingService.RESULT_ITEM_ALREADY_OWNED;
		// data can't be null here: bought needs a response code that was read from data.
		if (bought && !verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			response = IABHELPER_VERIFICATION_FAILED;
		}
		// The purchase always names the pending SKU, even on failure or cancel. Its token is null
		// when the data is missing or is not JSON carrying a purchaseToken.
		listener.onIabPurchaseFinished(new IabResult(response), new Purchase(mPurchasingSku, token(purchaseData)));
		return true;
	}

	/**
	 * Whether the signature (base64) is the RSA SHA1withRSA signature of the purchase data under the
	 * public key; missing data, an empty signature or a key that can't be read verifies nothing.
	 */
	private boolean verify(String purchaseData, String signature) {
		if (purchaseData == null || signature == null || signature.isEmpty()) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded on every call. A key that is not base64 raises
			// IllegalArgumentException, which is caught and counts as not verified.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT))));
			// The signature covers the exact UTF-8 bytes of the data string, so the string must
			// reach here unparsed and unchanged.
			sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/** The purchase token in the purchase data (JSON), or null. */
	private static String token(String purchaseData) {
		try {
			return purchaseData != null ? new JSONObject(purchaseData).optString("purchaseToken", null) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Consumption runs on the caller's thread and does not check setup. Only the listener call
		// is posted.
		final IabResult result = new IabResult(InAppBillingService.consume(purchase.getToken()));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		// Results line up by index with the purchases, each consumed in list order.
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
