/*
 * Maps three known error codes to a localized tip and can show it as a short toast.
 */
package com.elmetia.ui;

import android.content.Context;
import android.widget.Toast;

import com.elmetia.res.AppResources;

public class ErrorToaster {

    /**
     * Returns true only for 10101, 10102 or 10104 when the tip resolves to a non-empty string, and
     * 10102 and 10104 share the token tip. Passing show as false only tests whether a code is
     * recognised. For example, 10102 with show true toasts the token tip and returns true, while
     * 500 returns false and shows nothing.
     */
    public static boolean showErrorTip(Context context, int errorCode, boolean show) {
        boolean match = true;
        String tip = null;
        if (errorCode == 10101) {
            tip = context.getString(AppResources.StringIds.accessErrorTip);
        } else if (errorCode == 10102) {
            tip = context.getString(AppResources.StringIds.tokenErrorTip);
        } else if (errorCode == 10104) {
            tip = context.getString(AppResources.StringIds.tokenErrorTip);
        } else {
            match = false;
        }
        if (match && tip != null && tip.length() > 0) {
            if (show) Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }
}
