/*
 * Shows a loading view with an optional message, either inside a Dialog styled for loading or by
 * adding it to a ViewGroup (by default the activity's root view). One inflated view is reused for
 * every show. The attached flag stops show and attach from placing that view twice, until dismiss
 * takes it off its parent and cancels any dialog. When cancelable is true, a tap on the view
 * dismisses it. The constructor and showDialog cast the AppContext context to Activity, so both
 * must run while that context is an Activity.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.core.ActivityHelper;
import com.elmetia.core.AppContext;
import com.elmetia.res.AppResources;

public class LoadingDialog{
    /**
     * Starts false, so taps on the loading view do nothing unless this is set to true.
     */
    private boolean cancelable;
	private ViewGroup view;
    private TextView messageView;
    private Dialog dialog;
    /**
     * True while the view sits in a dialog or a ViewGroup. A second show or attach then only
     * updates the message and does not add the view again.
     */
    private boolean attached;

    public LoadingDialog(){
        Context mContext = AppContext.getContext();
        // Inflated with no parent, so the same view can later go into either a dialog or any
        // ViewGroup.
        this.view = (ViewGroup)((Activity)mContext).getLayoutInflater().inflate(AppResources.LayoutIds.loading_dialog, null);
        this.messageView = (TextView)this.view.findViewById(AppResources.ViewIds.loading_message);
        this.setupViews();
    }
    private void setupViews(){
        this.setupClickListener();
    }
    private void setupClickListener(){
        this.view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LoadingDialog.this.cancelable)
					LoadingDialog.this.dismiss();
			}
		});
    }
    public void show(){
        this.show(null);
    }
    public void show(String message){
        this.showDialog(message);
    }
    private void showDialog(String message){
        // A null or empty message keeps the text already shown, so show() after show("Saving")
        // still reads "Saving".
        if(message!=null&&message.length()>0){
            this.messageView.setText(message);
        }
        if(!this.attached){
            this.dialog = new Dialog((Activity)AppContext.getContext(), AppResources.Styles.loading_dialog);
            this.dialog.setContentView(this.view);
            // Back cancels the dialog; the view is then taken off it, so a later show shows it again.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // dismiss() cancels the dialog and then clears this field. A cancel callback
                    // that arrives after that fails this check, so it does not run dismiss a
                    // second time.
                    if (d == LoadingDialog.this.dialog) {
                        LoadingDialog.this.dismiss();
                    }
                }
            });
            this.dialog.show();
            this.attached = true;
        }
    }
    public void attachToRoot(){
        this.attachToRoot(null);
    }
    public void attachToRoot(String message){
        ViewGroup root = ActivityHelper.getRootView();
        this.addToGroup(root, message);
    }
//attach to view
    public void attachTo(ViewGroup rootview, String message){
        this.addToGroup(rootview, message);
    }
    public void attachTo(ViewGroup rootview){
    	this.attachTo(rootview, null);
    }
    private void addToGroup(ViewGroup root, String message){
        if(message!=null&&message.length()>0){
            this.messageView.setText(message);
        }
        if(!this.attached){
            // A view can have only one parent, and adding it again would throw. The attached guard
            // prevents that.
            root.addView(this.view);
            this.attached = true;
        }
    }
    public void dismiss(){
        // Works for both modes: the parent is either the dialog's content container or the
        // ViewGroup it was attached to. With nothing shown, no branch runs.
        ViewGroup parent = (ViewGroup) this.view.getParent();
        if(parent!=null){
            parent.removeView(this.view);
            this.attached = false;
        }
        if(this.dialog!=null){
            this.dialog.cancel();
            this.dialog = null;
            this.attached = false;
        }
    }
}
