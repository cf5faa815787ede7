package com.elmetia.core;

/**
 * The SDK's settings.
 */
public class CoreConfig {

	/** The channel the game was distributed through, sent with every request. */
	public static String channelId = "";
}
