/*
 * A callback with no arguments or result, run when an action occurs.
 */
package com.elmetia.callback;

public interface ActionCallback {
	
	void onAction();
	
}
