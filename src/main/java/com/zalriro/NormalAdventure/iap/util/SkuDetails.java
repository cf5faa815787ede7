package com.zalriro.NormalAdventure.iap.util;

/**
 * What the store lists for a SKU: its formatted price.
 */
public class SkuDetails {

	private final String mPrice;

	public SkuDetails(String price) {
		// The price is the store's text, kept as given and not parsed into a number.
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
