package com.zalriro.NormalAdventure.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's owned purchases and the store's details, by SKU.
 */
public class Inventory {

	/**
	 * These maps are package-private and filled by IabHelper in the same package. A second put for
	 * the same SKU replaces the first.
	 */
	final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	/** The owned purchase of the SKU, or null. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	/** The store's details of the SKU, or null. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
