/*
 * Shows an error tip for an error code through ErrorToaster, passes along the CoreConfig
 * show-error-tip setting, and returns ErrorToaster's result.
 */
package com.elmetia.ui;

import android.content.Context;

import com.elmetia.core.CoreConfig;

/**
 * 错误提示
 *
 */
public class ErrorToast {
    /**
     * 根据给定的错误码显示错误提示
     * @param context
     * @param errorCode
     */
    public static boolean handleError(Context context,int errorCode) {
        boolean show = CoreConfig.getInstance().isShowErrorTip();
        return ErrorToaster.showErrorTip(context, errorCode, show);
    }
}
