/*
 * Stand-in for the AdsMogo mediation SDK's ad counts (an ad service, not rebuilt): what a native
 * adapter reports for a request, a show or a click; the values in the order they were set.
 */
package com.adsmogo.natives.statistics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdsCount {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** Ads asked for. */
	public void setAdn(int adn) {
		values.put("adn", adn);
	}

	/** Ads returned. */
	public void setAdr(int adr) {
		values.put("adr", adr);
	}

	public void setAds(List<String> ads) {
		values.put("ads", ads);
	}

	public void setAppid(String appid) {
		values.put("appid", appid);
	}

	public void setNid(String nid) {
		values.put("nid", nid);
	}

	public void setType(String type) {
		values.put("type", type);
	}

	public void setNwid(String nwid) {
		values.put("nwid", nwid);
	}

	public void setAdsize(String adsize) {
		values.put("adsize", adsize);
	}

	public void setAdid(String adid) {
		values.put("adid", adid);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
