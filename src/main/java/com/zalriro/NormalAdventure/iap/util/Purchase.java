package com.zalriro.NormalAdventure.iap.util;

/**
 * A purchase of a SKU; its token is null when nothing was bought.
 */
public class Purchase {

	private final String mSku;
	private final String mToken;

	public Purchase(String sku, String token) {
		mSku = sku;
		// The token may be null. consumeAsync hands it to the billing service as it is.
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku + " " + mToken;
	}
}
