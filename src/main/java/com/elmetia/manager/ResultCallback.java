/*
 * Callback reporting a success flag, an error code and an optional result object.
 */
package com.elmetia.manager;

public interface ResultCallback {
	
	public abstract void onResult(boolean result, int errorCode, Object data);
}
