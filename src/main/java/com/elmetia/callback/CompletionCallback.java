/*
 * A callback with no arguments or result, run when work finishes.
 */
package com.elmetia.callback;

public interface CompletionCallback {
	
	void onComplete();
	
}
