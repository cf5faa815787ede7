/*
 * Stand-in for the MobiSage ad service's SDK (not rebuilt): what a native ad request reports.
 */
package com.mobisage.android;

public interface MobiSageAdNativeFactoryListener {

	void onMobiSageNativeGroupSuccess(MobiSageAdNativeFactory factory);

	void onMobiSageNativeGroupError(MobiSageAdNativeFactory factory, String error);
}
