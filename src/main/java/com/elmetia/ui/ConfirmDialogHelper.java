/*
 * Builds a two-button dialog from resource ids and shows it over a BasePage2. The cancel button
 * logs the current user out and closes the page. The confirm button pushes an
 * EditUserProfilePage(2).
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.friends.BasePage2;
import com.elmetia.friends.EditUserProfilePage;
import com.elmetia.manager.UserManager;
import com.elmetia.widget.AlertDialogBuilder;

/**
 * @uidescription 确认对话框帮助类
 */
public class ConfirmDialogHelper {
	/**
	 * 显示确认对话框
	 * @param context
	 * @param parentPage
	 * @param layoutId
	 * @param messageResId
	 * @param cancelResId
	 * @param confirmResId
	 */
	public static void showConfirmDialog(final Context context, final BasePage2 parentPage,
			int layoutId, int messageResId, int cancelResId, int confirmResId) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context, layoutId);
		builder.setMessage(context.getString(messageResId));
		builder.setNegativeButton(context.getString(cancelResId), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The user is logged out before the page is closed.
				UserManager.getInstance().logout();
				parentPage.close();
			}
		});
		builder.setPositiveButton(context.getString(confirmResId), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				parentPage.goNextPage(new EditUserProfilePage(2));
			}
		});
		builder.show();
	}
}
