/*
 * Stand-in for the Baidu mobads ad service's SDK (not rebuilt): the app's channel id.
 */
package com.baidu.mobads;

public class AdService {

	private static String channelId;

	public static void setChannelId(String channelId) {
		AdService.channelId = channelId;
	}
}
