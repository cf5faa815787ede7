/*
 * Stand-in for the MobiSage ad service's SDK (not rebuilt): the publisher the app runs under.
 */
package com.mobisage.android;

import android.content.Context;

public class MobiSageManager {

	private static final MobiSageManager instance = new MobiSageManager();
	String publisherId;

	public static MobiSageManager getInstance() {
		return instance;
	}

	public void initMobiSageManager(Context context, String publisherId) {
		this.publisherId = publisherId;
	}
}
