/*
 * Callback reporting a success flag, an error code and a string result.
 */
package com.elmetia.manager;

public interface StringCallback {
	
	public abstract void onStringResult(boolean success, int errorCode, String string);
}
