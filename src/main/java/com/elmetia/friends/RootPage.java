/*
 * A user profile page whose back press always finishes the current activity, whether or not it was
 * built as a sub page.
 */
package com.elmetia.friends;

import com.elmetia.core.ActivityHelper;
import com.elmetia.model.UserModel;

public class RootPage extends UserProfilePage{

	public RootPage(boolean isSubPage, UserModel userModel) {
		super(isSubPage, userModel, true);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHelper.finishActivity();
	}

}
