/*
 * Stand-in for the AdsMogo mediation SDK's native ad (an ad service, not rebuilt): the content the
 * app lays out, and the listener it tells when the ad is attached to a view or clicked.
 */
package com.adsmogo.natives;

import com.adsmogo.natives.adapters.AdsMogoNativeAdapterListener;

import java.util.HashMap;

public class AdsMogoNativeAdInfo {

	private HashMap<String, Object> content;
	private AdsMogoNativeAdapterListener listener;

	public HashMap<String, Object> getContent() {
		return content;
	}

	public void setContent(HashMap<String, Object> content) {
		this.content = content;
	}

	public AdsMogoNativeAdapterListener getAdsMogoNativeAdapterListener() {
		return listener;
	}

	public void setAdsMogoNativeAdapterListener(AdsMogoNativeAdapterListener listener) {
		this.listener = listener;
	}
}
