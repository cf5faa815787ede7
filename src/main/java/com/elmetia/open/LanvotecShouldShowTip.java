/*
 * Holds one flag for whether there is new activity, exposed as a public field and through a getter
 * and setter.
 */
package com.elmetia.open;

public class LanvotecShouldShowTip {
	public boolean hasNewActivity;

	public boolean isHasNewActivity() {
		return hasNewActivity;
	}

	public void setHasNewActivity(boolean hasNewActivity) {
		this.hasNewActivity = hasNewActivity;
	}

	
}
