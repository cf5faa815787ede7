/*
 * A page that shows one text message with a close button, built through its BaseTitleBarController
 * parent's hooks: layout id, clickable ids, view binding and skin. The message is put into the
 * text view when views are bound and dropped in clearContent. Both the close button and onClose
 * pop the page.
 */
package com.elmetia.login.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginViewStyler;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;

public class MessagePage extends BaseTitleBarController {

	private LoginConfig settings;
	
	private String content;
	
	public MessagePage(Context context, String message, LoginConfig settings) {
		super(context);
		this.content = message;
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the close button is listed in getClickableViewIds, so clicks on any other id do
		// nothing.
		if (id == ViewIds.messageCloseButton) {
			this.pop(this.getHostContext());
		}
	}

	@Override
	protected int[] getClickableViewIds() {
		return new int[] { ViewIds.messageCloseButton };
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.messagePage;
	}

	@Override
	protected void bindViews(Context ctx, View root) {
		super.bindViews(ctx, root);
		TextView tv = (TextView) root.findViewById(ViewIds.messageText);
		tv.setText(content);
	}

	@Override
	protected void clearContent(Context ctx) {
		super.clearContent(ctx);
		// After this, a later bindViews on the same instance shows empty text.
		content = null;
	}

	@Override
	public void onClose(Context ctx) {
		this.pop(ctx);
	}
	
	@Override
	protected int getSkin() {
		// Read on each call from the LoginConfig given to the constructor.
		return settings.skin;
	}
	
	@Override
	protected void applySkin(Context context, View rootView, int uiSkin) {
		// Only skin 1 restyles views. The last argument selects the style for each view: 0 for the
		// two inputs, 1 and 3 for the two buttons.
		if (uiSkin == 1) {
			View email = rootView.findViewById(ViewIds.loginEmailEdit);
			LoginViewStyler.applyStyle(context, email, uiSkin, 0);
			View password = rootView.findViewById(ViewIds.loginPasswordEdit);
			LoginViewStyler.applyStyle(context, password, uiSkin, 0);
			View login = rootView.findViewById(ViewIds.login_button);
			LoginViewStyler.applyStyle(context, login, uiSkin, 1);
			View register = rootView.findViewById(ViewIds.loginRegisterButton);
			LoginViewStyler.applyStyle(context, register, uiSkin, 3);
		}
	}
}
