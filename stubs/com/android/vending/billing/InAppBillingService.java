/*
 * Stand-in for Google Play's in-app billing service (the Play Store app), a billing service that is
 * not rebuilt. It keeps one account's purchases in memory and answers unpaid: billing is supported,
 * the account owns nothing, no SKU has a price, and a purchase ends unpaid (the purchase screen
 * closes with response 1, nothing paid). Only a test's own call, answerPaid, makes it answer paid:
 * each SKU it names gets its price, and a purchase is paid (response 0, a new token), or answers
 * response 7 with the owned purchase when the SKU is owned and not consumed. The purchase screen
 * answers on the main thread through the activity's onActivityResult, with the extras RESPONSE_CODE,
 * INAPP_PURCHASE_DATA (the purchase's JSON: productId, purchaseToken) and INAPP_DATA_SIGNATURE.
 * The stand-in can't sign for the store, and no key is made for it: each signature it hands over,
 * there and in getPurchases, is empty, so no purchase verifies against the game's key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static boolean paid;
	private static final Map<String, String> prices = new HashMap<>();
	/** The account's purchases: SKU to purchase token. */
	private static final Map<String, String> owned = new LinkedHashMap<>();

	/** For tests only: from now on purchases are paid, and these SKUs have these prices. */
	public static synchronized void answerPaid(Map<String, String> skuPrices) {
		paid = true;
		prices.putAll(skuPrices);
	}

	/** For tests only: unpaid again, no prices, nothing owned. */
	public static synchronized void reset() {
		paid = false;
		prices.clear();
		owned.clear();
	}

	public static int isBillingSupported() {
		return RESULT_OK;
	}

	/** The SKU's formatted price, or null when the store lists none. */
	public static synchronized String getPrice(String sku) {
		return prices.get(sku);
	}

	/** The owned purchases: their SKUs, purchase data and (empty) signatures, under the service's keys. */
	public static synchronized Bundle getPurchases() {
		ArrayList<String> data = new ArrayList<>();
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			data.add(purchaseData(purchase.getKey(), purchase.getValue()));
		}
		Bundle purchases = new Bundle();
		purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
		purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(data.size(), "")));
		return purchases;
	}

	private static String purchaseData(String sku, String purchaseToken) {
		return new JSONObject(Map.of("productId", sku, "purchaseToken", purchaseToken)).toString();
	}

	public static synchronized int consume(String purchaseToken) {
		return purchaseToken != null && owned.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	/** The purchase screen for the SKU; its answer reaches activity.onActivityResult(requestCode, ...). */
	public static void buy(final Activity activity, final int requestCode, String sku) {
		final Intent data = new Intent();
		final int resultCode;
		synchronized (InAppBillingService.class) {
			if (owned.containsKey(sku)) {
				data.putExtra("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				resultCode = Activity.RESULT_OK;
			} else if (paid) {
				owned.put(sku, UUID.randomUUID().toString());
				data.putExtra("RESPONSE_CODE", RESULT_OK);
				resultCode = Activity.RESULT_OK;
			} else {
				data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
				resultCode = Activity.RESULT_CANCELED;
			}
			if (owned.containsKey(sku)) {
				data.putExtra("INAPP_PURCHASE_DATA", purchaseData(sku, owned.get(sku))).putExtra("INAPP_DATA_SIGNATURE", "");
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
