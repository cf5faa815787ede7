/*
 * Stand-in for the Facebook Android SDK 3.x; see Session.
 */
package com.facebook;

/**
 * This stub has fewer states than the SDK.
 */
public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
