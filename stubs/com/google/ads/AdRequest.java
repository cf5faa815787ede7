/*
 * Stand-in for the old AdMob SDK (com.google.ads): a request for an ad.
 */
package com.google.ads;

public class AdRequest {

	/** Why no ad came. */
	public enum ErrorCode {
		INVALID_REQUEST
	}
}
