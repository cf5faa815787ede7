/*
 * Stand-in for the AdsMogo mediation SDK's config center (an ad service, not rebuilt): the ad type
 * the host asks for (128 = interstitial), the view that holds an ad, and the current config's
 * extra flags (bai = 1: Baidu may not be requested outside AdsMogo's own SDK).
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.view.ViewGroup;

public class AdsMogoConfigCenter {

	public final ConfigDataList adsMogoConfigDataList = new ConfigDataList();
	private final int adType;
	private final ViewGroup view;

	public AdsMogoConfigCenter(int adType, ViewGroup view) {
		this.adType = adType;
		this.view = view;
	}

	public int getAdType() {
		return adType;
	}

	public ViewGroup getView() {
		return view;
	}

	public static class ConfigDataList {
		private final ConfigData curConfigData = new ConfigData();

		public ConfigData getCurConfigData() {
			return curConfigData;
		}
	}

	public static class ConfigData {
		private final Extra extra = new Extra();

		public Extra getExtra() {
			return extra;
		}
	}

	public static class Extra {
		public int bai;
	}
}
