/*
 * Stand-in for the AdsMogo mediation SDK's native-ad count flags (an ad service, not rebuilt): a
 * show and a click are each counted once per ad.
 */
package com.adsmogo.natives.adapters;

public class AdsMogoNativeAdapterCountListeneParent {

	protected boolean isSendShow = true;
	protected boolean isSendClick = true;
}
