/*
 * Turns a ResponseObject into a short toast: a success text on success, or the server message on
 * failure. The four public variants differ only in which success string they use. The success text
 * goes through a lookup that uses a string's value as the name of another string resource.
 */
package com.elmetia.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;

/**
 * @uidescription 结果提示帮助类
 */
public class ResultToastHelper {
    /**
     * 显示结果提示
     * @param context
     * @param response
     */
    public static void showResultToast(Context context, ResponseObject response) {
        if (response.isSuccess()) {
            showToastByResId(context, AppResources.StringIds.successTip);
        } else {
            showErrorToast(context,response);
        }
    }

    /**
     * 显示结果提示
     * @param context
     * @param response
     * @param defaultString
     */
    public static void showResultToastWithId(Context context, ResponseObject response, int defaultString) {
        if (response.isSuccess()) {
            showToastByResId(context, defaultString);
        } else {
            showErrorToast(context,response);
        }
    }

    /**
     * 显示结果提示
     * @param context
     * @param response
     */
    public static void showResultToastAlt(Context context, ResponseObject response) {
        // Same as showResultToast, but with doneTip as the success resource.
        if (response.isSuccess()) {
            showToastByResId(context, AppResources.StringIds.doneTip);
        } else {
            showErrorToast(context,response);
        }
    }

    /**
     * 显示结果提示
     * @param context
     * @param response
     * @param defaultString
     */
    public static void showResultToastAltWithId(Context context, ResponseObject response, int defaultString) {
        if (response.isSuccess()) {
            showToastByResId(context, defaultString);
        } else {
            showErrorToast(context,response);
        }
    }

    /**
     * Looks up a string resource by name in the app's package. An identifier of 0 means no such
     * resource, and then nothing is shown.
     */
    private static void showToastByResName(Context context, String resName) {
        if (context != null && !TextUtils.isEmpty(resName)) {
            int stringResId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
            if (stringResId != 0) {
                String str = context.getString(stringResId);
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * resId is first resolved to its text, and that text is used as the resource name, so the
     * toast shows the string resource whose name equals that text.
     */
    private static void showToastByResId(Context context, int resId) {
        showToastByResName(context, context.getString(resId));
    }

    public static void showErrorToast(Context context, ResponseObject response) {
        String errMsg = response.getMessage();
        // A null or empty message shows nothing; no fallback text is used.
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
