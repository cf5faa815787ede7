/*
 * Shows a page inside a new Dialog built on the current activity with the page-dialog style. The
 * dialog is handed to the page with isFrame false, and the page's show is called afterwards.
 */
package com.elmetia.friends;

import android.app.Dialog;

import com.elmetia.core.ActivityHelper;
import com.elmetia.res.AppResources;

public class PageDialogHelper {
    public static void showPage(BasePage2 page) {
        Dialog dialog = new Dialog(ActivityHelper.currentActivity(),
                AppResources.StyleIds.pageDialog);

        PageDialogHelper.showPageInDialog(dialog, page, false);
    }

    private static void showPageInDialog(Dialog dialog, BasePage2 page,
                                         boolean isFrame) {
        page.showInDialog(dialog, isFrame);
        page.show();
    }
}
