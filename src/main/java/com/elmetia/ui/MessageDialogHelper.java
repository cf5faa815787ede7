/*
 * Shows a message dialog over a BasePage2. The confirm button stores a preference flag for the
 * current user and then opens the suggested friends page. The cancel button's handler does
 * nothing.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.lanvotec.util.PrefUtils;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.SuggestedFriendsPage;
import com.elmetia.manager.UserManager;
import com.elmetia.widget.AlertDialogBuilder;

/**
 * @uidescription 消息对话框帮助类
 */
public class MessageDialogHelper {
	/**
	 * 显示消息对话框
	 * @param context
	 * @param parentPage
	 * @param layoutId
	 * @param messageStr
	 * @param cancelResId
	 * @param confirmResId
	 */
	public static void showMessageDialog(final Context context, final BasePage2 parentPage,
			int layoutId, String messageStr, int cancelResId, int confirmResId) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context, layoutId);
		builder.setMessage(messageStr);
		builder.setNegativeButton(context.getString(cancelResId), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(context.getString(confirmResId), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The key is a fixed prefix plus the current user's id, with the value "1". A user
				// must therefore be logged in when confirm is pressed, since its userId is read.
				PrefUtils.putString(BasePage2.getActivity(), "rms_community_datacache_type", 
	    				"rms_community_datacache_name_sns_recommend_jump" + UserManager.getInstance().getCurrentUser().userId, 
	    				"1");
				// The flag is written before navigating.
				parentPage.goNextPage(new SuggestedFriendsPage());
			}
		});
		builder.show();
	}
}
