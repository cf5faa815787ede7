/*
 * Stand-in for the Facebook Android SDK 3.x; see com.facebook.Session.
 */
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();

	String getUsername();
}
