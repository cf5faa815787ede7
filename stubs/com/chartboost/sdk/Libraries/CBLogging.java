/*
 * Stand-in for the Chartboost ad service's SDK (not rebuilt): its logging levels.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {

	public enum Level {
		NONE, ALL
	}
}
