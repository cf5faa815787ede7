/*
 * Shows a login prompt. Its cancel button runs no caller code, and its confirm button navigates
 * according to the type of parentPage. A BasePage2 moves on to a new LoginPage, while a
 * BaseTitleBarController pushes a RegisterPage built from the given context and settings. For any
 * other object, confirm opens nothing.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.login.view.BaseTitleBarController;
import com.elmetia.login.view.RegisterPage;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.LoginPage;
import com.elmetia.login.LoginConfig;
import com.elmetia.res.AppResources;
import com.elmetia.widget.AlertDialogBuilder;

public class LoginPromptDialog {

    public static void showLoginPrompt(final Context context, final Object parentPage, final LoginConfig settings) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context, AppResources.LayoutIds.dialogLayout);
        dialog.setMessage(context.getString(AppResources.StringIds.loginPromptMessage));
        dialog.setNegativeButton(context.getString(AppResources.StringIds.loginPromptCancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        dialog.setPositiveButton(context.getString(AppResources.StringIds.loginPromptConfirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // settings is read only in the controller branch, so a BasePage2 caller's settings
                // never affect which page opens.
                if (parentPage instanceof BasePage2) {
                    ((BasePage2) (parentPage)).goNextPage(new LoginPage(true));
                } else if (parentPage instanceof BaseTitleBarController) {
                    RegisterPage page = new RegisterPage(context, settings, false);
                    ((BaseTitleBarController) parentPage).pushController(context, page);
                }
            }
        });
        dialog.show();
    }
}
