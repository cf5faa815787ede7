package com.elmetia.core;

/**
 * The version of this SDK, sent with every request.
 */
public class SdkVersion {

	/**
	 * Hard-coded here. The code and the name change together, by hand.
	 */
	public static int getVersionCode() {
		return 1;
	}

	public static String getVersionName() {
		return "1.0";
	}
}
