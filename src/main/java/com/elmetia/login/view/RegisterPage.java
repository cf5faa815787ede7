/*
 * A registration page with one email field. Submit validates the address, shows a loading dialog
 * and sends the registration with the configured game id. The reply is handled on the UI thread,
 * which dismisses the dialog and shows either the success text or the mapped error as a toast.
 * Layout, clickable ids, title and skin come through BaseTitleBarController hooks, with the skin
 * taken from the LoginConfig given at construction.
 */
package com.elmetia.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.ViewUtil;
import com.elmetia.api.ApiClient;
import com.elmetia.core.ErrorMessages;
import com.elmetia.friends.BasePage2;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginViewStyler;
import com.elmetia.model.AppConfig;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.ui.LoadingDialog;

public class RegisterPage extends BaseTitleBarController {

	private LoginConfig settings;
	
	public RegisterPage(Context context, LoginConfig settings, boolean useTitleBar) {
		super(context, useTitleBar);
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The host context is cast to Activity on every click, so this page must be hosted by an
		// Activity.
		final Activity activity = (Activity) getHostContext();
		if (id == ViewIds.registerSubmitButton) {
			// The keyboard is hidden before validation, so any tip toast or the loading dialog is
			// not covered by it.
			ViewUtil.hideSoftInput(v);
			// Note:check email
			EditText et = (EditText) getContentView().findViewById(ViewIds.registerEmailEdit);
			String eMail = et.getEditableText().toString();
			if (validateEmail(activity, eMail)) {
				// The dialog is created only after the address passes, so an invalid address shows
				// a tip and sends nothing.
				final LoadingDialog dialog = new LoadingDialog();
				dialog.attachToRoot();
				// Concatenating with an empty string turns the game id into the String the API
				// call takes.
				ApiClient.getInstance().registerAccount(""+AppConfig.gameId, eMail, new ResponseListener() {
					@Override
					public void onResponse(final ResponseObject responseObject) {
						// A reply that arrives after the page is destroyed is dropped before
						// anything touches the dialog, the toasts or the page.
						if (isDestroyed())return;
						// The dialog and toasts are UI work, so they are posted to the UI thread
						// whatever thread the listener is called on.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								if (responseObject.isSuccess()) {
									String info = activity.getString(StringIds.registerSuccess);
									Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
									RegisterPage.this.pushIn(activity);
								} else {
									// ErrorMessages turns the failed response into text for the
									// user.
									String msg = ErrorMessages.getMessage(responseObject);
									Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		} else if (id == ViewIds.registerLoginButton) {
			this.pushIn(activity);
		}
	}

	@Override
	protected int[] getClickableViewIds() {
		return new int[] { ViewIds.registerSubmitButton, ViewIds.registerLoginButton };
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.registerPage;
	}

	@Override
	protected void bindViews(Context ctx, View root) {
		super.bindViews(ctx, root);
		View titleBar = root.findViewById(ViewIds.titleBar);
		titleBar.setVisibility(useTitleBar?View.GONE:View.VISIBLE);
		TextView textView = (TextView) root.findViewById(ViewIds.descriptionText);
		textView.setVisibility(View.VISIBLE);
		textView.setText(StringIds.registerDescription);
	}

	@Override
	protected void onRootViewReady(Activity activity, View root) {
		// The title is set once the root view exists, because the string is resolved through the
		// Activity passed in here.
		TitleBarInfo info = getTitleBarInfo();
		info.title = activity.getString(StringIds.registerTitle);
		setTitleBarInfo(info);
	}

	/**
	 * The empty check runs first, then the pattern; the first failure shows its tip and returns
	 * false, so only one tip appears. The pattern needs one or more letters, digits, underscores,
	 * dots or hyphens, then @, then one or more labels each ending in a dot, then at least two
	 * letters or digits. A string with no dot after @ fails, and so does one whose last part is a
	 * single character.
	 */
	private boolean validateEmail(Context ctx, String email) {
		Activity activity = BasePage2.getActivity();
		String tip = null;
		if (email == null || email.length() < 1) {
			// Email cannot be empty.
			tip = activity.getString(StringIds.emptyEmail);
			Toast.makeText(BasePage2.getActivity(), tip, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
			tip = activity.getString(StringIds.invalidEmail);
			Toast.makeText(BasePage2.getActivity(), tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected int getSkin() {
		return settings.skin;
	}
	
	@Override
	protected void applySkin(Context context, View rootView, int uiSkin) {
		// Only skin 1 restyles views. The style codes are 0 for the email input, 1 for submit, 3
		// for the login button and 2 for the description text, and the logo image is replaced as
		// well.
		if (uiSkin == 1) {
			View email = rootView.findViewById(ViewIds.registerEmailEdit);
			LoginViewStyler.applyStyle(context, email, uiSkin, 0);
			View register = rootView.findViewById(ViewIds.registerSubmitButton);
			LoginViewStyler.applyStyle(context, register, uiSkin, 1);
			
			View login = rootView.findViewById(ViewIds.registerLoginButton);
			LoginViewStyler.applyStyle(context, login, uiSkin, 3);

			View terms = rootView.findViewById(ViewIds.descriptionText);
			LoginViewStyler.applyStyle(context, terms, uiSkin, 2);
			
			ImageView ktlogo = (ImageView) rootView.findViewById(ViewIds.logo);
			ktlogo.setImageResource(DrawableIds.kt_logo);
		}
	}
}
