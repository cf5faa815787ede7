/*
 * Stand-in for the Chartboost ad service's SDK (not rebuilt): why an ad failed to load, or a click
 * to be recorded.
 */
package com.chartboost.sdk.Model;

public class CBError {

	public enum CBImpressionError {
		/** startWithAppId had no app id or signature. */
		SESSION_NOT_STARTED,
		/** Nothing was cached for the location. */
		NO_AD_FOUND
	}

	public enum CBClickError {
		URI_INVALID
	}
}
