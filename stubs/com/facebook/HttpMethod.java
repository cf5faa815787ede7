/*
 * Stand-in for the Facebook Android SDK 3.x; see Session.
 */
package com.facebook;

/**
 * Only GET here; the SDK also has POST and DELETE.
 */
public enum HttpMethod {
	GET
}
