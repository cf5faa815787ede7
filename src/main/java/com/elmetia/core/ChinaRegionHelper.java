package com.elmetia.core;

import java.util.Locale;

/**
 * Which set of social plug-ins the user gets: 0 for China, 1 for everywhere else.
 */
public class ChinaRegionHelper {

	public static int getRegion() {
		// Goes by the default locale's country setting, not by where the device is.
		return "CN".equals(Locale.getDefault().getCountry()) ? 0 : 1;
	}
}
