/*
 * Builds and shows a message dialog on the shared dialog layout. The positive button runs the
 * caller's listener, and an optional negative button gets a listener that runs no caller code. The
 * two overloads follow the same steps and differ only in their button labels. The first uses the
 * fixed ok and cancel strings; the second takes string resource ids from the caller.
 */
package com.elmetia.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.res.AppResources;
import com.elmetia.widget.AlertDialogBuilder;

public class DialogUtil {

    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener,boolean showCancelButton)
    {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context,AppResources.LayoutIds.dialogLayout);
        // A null or empty message leaves the builder's message unset, so no blank message text is
        // passed in.
        if(message!=null&&message.length()>0){
            dialog.setMessage(message);
        }
        dialog.setPositiveButton(context.getString(AppResources.StringIds.ok), listener);
        if(showCancelButton){
            dialog.setNegativeButton(context.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
        }
        dialog.show();
    }

    /**
     * negativeResId is resolved only when showCancelButton is true, so its value does not matter
     * otherwise.
     */
    public static void showMessageDialog(Context context, String message, int positiveResId, int negativeResId, DialogInterface.OnClickListener listener, boolean showCancelButton){
        AlertDialogBuilder dialog = new AlertDialogBuilder(context,AppResources.LayoutIds.dialogLayout);
        if(message!=null&&message.length()>0){
            dialog.setMessage(message);
        }
        dialog.setPositiveButton(context.getString(positiveResId), listener);
        if(showCancelButton){
            dialog.setNegativeButton(context.getString(negativeResId), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
        }
        dialog.show();
    }
}
