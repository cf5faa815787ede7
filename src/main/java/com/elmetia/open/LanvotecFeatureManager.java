package com.elmetia.open;

import com.elmetia.core.AppContext;

/**
 * The SDK features the app turns on: the bits of the application meta-data elmetia.features
 * (8192 the message box on the home page, 32768 news in place of the install counter).
 */
public class LanvotecFeatureManager {

	public static boolean hasFeature(long bit) {
		String features = AppContext.getMetaData("elmetia.features");
		// An empty value means no features, and a value that is not a number throws. E.g. "40960"
		// is 8192 | 32768 and turns both features on.
		return features.length() > 0 && (Long.parseLong(features) & bit) != 0;
	}
}
