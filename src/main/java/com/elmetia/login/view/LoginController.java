/*
 * Builds and drives the login screen. It picks one of three layouts from the app state and from
 * whether a quick-login SNS is set. bindViews then sets up either a single SNS button or a grid of
 * SNS plugins sized to the screen rotation, and prefills the saved user name. onClick sends each
 * click to SNS login, email login, registration, password recovery or an info page, and both login
 * paths end in finishLogin. failedLoginCount and lastEmail keep their values across attempts on
 * one controller, so repeated failures for the same email open a prompt dialog.
 */
package com.elmetia.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.sns.KTSNS;
import com.elmetia.core.ChinaRegionHelper;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.friends.BasePage2;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.LoginPromptDialog;
import com.elmetia.ui.ToastHelper;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginViewStyler;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.ResultCallback;
import com.elmetia.manager.StringCallback;
import com.elmetia.manager.UserManager;
import com.elmetia.res.AppResources;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LoginController extends BaseTitleBarController {

    /**
     * Feeds the SNS grid: each cell shows one plugin's icon and starts an SNS login under that
     * plugin's name when the icon is tapped. The context must be an Activity, because getView
     * casts it to reach the layout inflater.
     */
    class SnsPluginAdapter extends BaseAdapter {

        Context context;
        ArrayList<KTPlugin> plugins;

        public SnsPluginAdapter(Context context, ArrayList<KTPlugin> plugins) {
            this.context = context;
            this.plugins = plugins;
        }

        @Override
        public int getCount() {
            // A null plugin list gives an empty grid instead of failing.
            return plugins == null ? 0 : plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins == null ? null : plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so items can't be told apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The name is looked up on each call and captured by the click listener below, so a
            // recycled cell starts the login for its current position.
            final String snsType = plugins.get(position).getName(context);

            View v = convertView;
            // Only a missing convertView is inflated; the icon and listener are set again on every
            // call, so a reused cell never keeps its old plugin.
            if (v == null) {
                v = ((Activity) context).getLayoutInflater().inflate(AppResources.LayoutIds.sns_grid_item, null);
            }

            ImageView iv = (ImageView) v.findViewById(AppResources.ViewIds.snsIcon);

            Drawable drawable = KTSNS.localizedIcon(context, snsType, "medium", null);
            iv.setImageDrawable(drawable);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startSnsLogin(context, snsType);
                }
            });

            return v;
        }

    }

    /**
     * Supplies the title bar flag, skin and login hooks, and is passed on unchanged to every page
     * this controller opens.
     */
    private LoginConfig settings;
    /**
     * Counts email-login failures with error code 150202 since the prompt last opened; it goes
     * back to 0 only when the prompt is shown.
     */
    private int failedLoginCount = 0;
    /**
     * Null until the first 150202 failure; after that, the email of the last such failure whose
     * address differed from the stored one.
     */
    private String lastEmail;

    public LoginController(Context context, LoginConfig settings) {
        super(context);
        this.settings = settings;
    }

    /**
     * The game state always gets login_game. Otherwise the single-SNS layout is used when a
     * quick-login SNS is set, and the full login layout when it is not. bindViews and applySkin
     * make the same checks, so they must stay in step with this choice.
     */
    @Override
    protected int getLayoutId() {
        int rid;
        if ("state_game".equals(CoreConfig.getState())) {
            rid = AppResources.LayoutIds.login_game;
        } else {
            if (TextUtils.isEmpty(Tools.getQuickLoginSns())) {
                rid = AppResources.LayoutIds.login;
            } else {
                rid = AppResources.LayoutIds.login_single_sns;
            }
        }
        return rid;
    }

    @Override
    protected void bindViews(Context context, View parentView) {
        super.bindViews(context, parentView);

        // The null check lets a layout without a title_bar view pass without error.
        if (!settings.useTitleBar) {
            View title = parentView.findViewById(AppResources.ViewIds.title_bar);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        }

        final Activity activity = (Activity) context;
        // The game layout gets no SNS setup; only the user-name prefill below runs for it.
        if (!"state_game".equals(CoreConfig.getState())) {
            if (!TextUtils.isEmpty(Tools.getQuickLoginSns())) {
                ImageView loginImage = ((ImageView) parentView.findViewById(AppResources.ViewIds.sns_login_icon));
                TextView loginButton = (TextView) parentView.findViewById(AppResources.ViewIds.sns_login_button);

                loginButton.setOnTouchListener(new TouchFeedbackListener());

                Drawable drawable = KTSNS.localizedIcon(activity, Tools.getQuickLoginSns(), "size_login", null);
                String channelName = KTSNS.localizedName(activity, Tools.getQuickLoginSns(), null);

                loginImage.setImageDrawable(drawable);
                // The format string is read through BasePage2.getActivity() rather than the local
                // activity, and the localized channel name is put into it.
                String fromSNS = BasePage2.getActivity().getString(AppResources.StringIds.login_with_sns_format);
                fromSNS = String.format(fromSNS, channelName);
                loginButton.setText(fromSNS);
            } else {

                View infoButton = parentView.findViewById(AppResources.ViewIds.info_button);
                infoButton.setVisibility(View.VISIBLE);

                // Landscape (rotation 90 or 270) fits 4 SNS columns; portrait fits 3.
                int r = activity.getWindowManager().getDefaultDisplay().getRotation();
                boolean fullItem = r == Surface.ROTATION_90 || r == Surface.ROTATION_270;

                int snsItemCounts = fullItem ? 4 : 3;

                // Region 0 asks for the "China" plugin set and any other region asks for
                // "International"; only plugins that support "authorize" are listed.
                boolean shouldGetChinaPlugins = ChinaRegionHelper.getRegion() == 0;
                ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(activity, "authorize", shouldGetChinaPlugins ? "China" : "International", true);
                if (plugins != null && !plugins.isEmpty()) {
                    GridView gv = (GridView) parentView.findViewById(AppResources.ViewIds.sns_grid);
                    // A transparent selector means a tapped cell draws no highlight.
                    gv.setSelector(new ColorDrawable(0));

                    // There are never more columns than plugins, so 2 plugins in landscape give 2
                    // columns, not 4.
                    int numColumns = Math.min(plugins.size(), snsItemCounts);
                    gv.setNumColumns(numColumns);

                    // set spacing
                    final int buttonWidth = activity.getResources().getDimensionPixelSize(AppResources.DimenIds.sns_button_width);
                    // Spacing scales with the button width using integer division. For example,
                    // with a width of 90 px, landscape gives a horizontal gap of 45 and a vertical
                    // gap of 15, and portrait gives 60 and 22.
                    int horizontalSpacing = fullItem ? (buttonWidth / 2) : (buttonWidth * 2/3);
                    int verticalSpacing = fullItem ? buttonWidth / 6 : buttonWidth / 4;
                    gv.setVerticalSpacing(verticalSpacing);
                    ViewGroup gridParent = (ViewGroup) gv.getParent();
                    // Padding the grid's parent by the vertical spacing puts the same gap above
                    // and below the grid as between its rows.
                    gridParent.setPadding(0, verticalSpacing, 0, verticalSpacing);

                    // The width fits the columns plus the gaps between them. For example, 3
                    // columns with button 90 and spacing 60 give (60+90)*3-60 = 390. One column
                    // gets the button plus one gap. LinearLayout params are used, so the grid's
                    // parent must be a LinearLayout.
                    int w = numColumns > 1 ? (horizontalSpacing + buttonWidth) * numColumns - horizontalSpacing : (horizontalSpacing + buttonWidth);
                    LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ps.gravity = Gravity.CENTER;
                    gv.setLayoutParams(ps);
                    gv.setAdapter(new SnsPluginAdapter(activity, plugins));
                } else {
                    // With no plugins, the whole SNS panel is hidden instead of showing an empty
                    // grid.
                    parentView.findViewById(AppResources.ViewIds.sns_panel).setVisibility(View.GONE);
                }
            }
        }

        // The null check lets layouts without an email field skip the prefill; an empty saved name
        // leaves the field as the layout set it.
        EditText emailEditText = (EditText) parentView.findViewById(AppResources.ViewIds.email_edit);
        if (emailEditText != null) {
            String username = CoreConfig.getInstance().getSavedUserName();
            if (!TextUtils.isEmpty(username)) {
                emailEditText.setText(username);
            }
        }
    }

    // ******************** Login ********************

    private void startSnsLogin(final Context context, final String snsType) {
        // Shared by the grid cells and the single-SNS button. It hands snsType, this controller
        // and settings to LoginChecker, and the result arrives in the callback below.
        final Activity activity = (Activity) context;

        if (activity.getCurrentFocus() != null) {
        }

        // On success the steps run in this order: toast, change notification, logged-in state,
        // saving the user under the SNS type, and finishLogin last, because it closes every
        // screen.
        LoginChecker.loginWithSns(this, activity, snsType, new StringCallback() {

            @Override
            public void onStringResult(boolean success, int errorCode, String errorDescription) {
                if (success) {
                    String msg = activity.getString(AppResources.StringIds.login_success);
                    ToastHelper.showToast(activity, msg);

                    ChangeNotifier.getInstance().notifyDefaultChange();

                    CoreConfig.onLoggedIn(activity);
                    // save the success sns type
                    CoreConfig.getInstance().saveLogin(UserManager.getInstance().getCurrentUser(), snsType);
                    finishLogin(activity);
                } else {
                    String msg = null;
                    // Error codes 150204 and 10101 show fixed strings. Any other code is turned
                    // into text by ErrorMessages, using the server description.
                    if (errorCode == 150204) {
                        msg = activity.getString(AppResources.StringIds.invalid_password);
                    } else if (errorCode == 10101) {
                        msg = activity.getString(AppResources.StringIds.loginFailed);
                    } else {
                        msg = ErrorMessages.getMessage(errorCode, errorDescription);
                    }
                    ToastHelper.showToast(activity, msg);
                }
            }
        }, settings);
    }

    /**
     * Returns true only when both fields are non-empty and the password length, as measured by
     * Tools.getTextLength, is within 6 to 18 inclusive. Otherwise it shows exactly one toast and
     * returns false. A length of 5 or 19 is rejected, while 6 and 18 pass. The email format is not
     * checked here.
     */
    private boolean validateLoginInput(Context context, String email, String password) {
        boolean passed = false;
        Activity activity = (Activity) context;

        if (email != null && email.length() >= 1) {
            if (password != null && password.length() >= 1) {
                if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
                    String temp = activity.getString(AppResources.StringIds.passwordLengthFormat);
                    String msg = String.format(temp, 6, 18);
                    ToastHelper.showToast(activity, msg);
                } else {
                    passed = true;
                }
            } else {
                String msg = activity.getString(AppResources.StringIds.email_password_required);
                ToastHelper.showToast(activity, msg);
            }
        } else {
            // An empty email shows the same message as an empty password.
            String msg = activity.getString(AppResources.StringIds.email_password_required);
            ToastHelper.showToast(activity, msg);
        }
        return passed;
    }

    // ******************** Page Events Processing ********************

    @Override
    public void onClick(View v) {
        // Assumes the host context is an Activity; it is final so the callbacks below can capture
        // it.
        final Activity context = (Activity) getHostContext();
        final int id = v.getId();

        if (id == AppResources.ViewIds.sns_login_button || id == AppResources.ViewIds.sns_login_container) {
            // single sns login, from the button or the area around it
            startSnsLogin(context, Tools.getQuickLoginSns());
        } else if (id == AppResources.ViewIds.register_entry) {
            // Registration opens on top of this screen. Its callback acts only on success and then
            // runs this controller's finishLogin, so a new account finishes the same way as a
            // login.
            RegisterController controller = new RegisterController(context, settings, new ResultCallback() {

                @Override
                public void onResult(boolean success, int errorCode, Object returnValue) {
                    if (success) {
                        finishLogin(context);
                    }
                };
            }, settings.useTitleBar);
            pushController(context, controller);
        } else if (id == AppResources.ViewIds.login_button) {
            // click login
            final View rootView = getContentView();

            // The field values are read from the content view at the moment of the click, not
            // cached when the views are bound.
            EditText emailEdit = ((EditText) rootView.findViewById(AppResources.ViewIds.email_edit));
            final String email = emailEdit.getEditableText().toString();
            EditText pwdEdit = ((EditText) rootView.findViewById(AppResources.ViewIds.passwordEdit));
            final String password = pwdEdit.getEditableText().toString();

            if (validateLoginInput(context, email, password)) {
                // The dialog opens only after validation passes, and the callback dismisses it
                // first, whatever the result.
                final LoadingDialog dialog = new LoadingDialog();
                dialog.show();

                LoginChecker.loginWithEmailPage(this, context, email, password, new StringCallback() {
                    @Override
                    public void onStringResult(boolean success, int errorCode, String errorDescription) {
                        dialog.dismiss();
                        if (success) {
                            String msg = context.getString(AppResources.StringIds.login_success);
                            ToastHelper.showToast(context, msg);

                            CoreConfig.onLoggedIn(context);
                            // Email logins are saved under a fixed type string, while the SNS path
                            // saves the plugin name. This path also skips the change notification
                            // that the SNS path sends.
                            CoreConfig.getInstance().saveLogin(UserManager.getInstance().getCurrentUser(), "emal");

                            finishLogin(context);
                        } else {
                            String msg = null;
                            if (errorCode == 10101) {
                                msg = context.getString(AppResources.StringIds.loginFailed);
                            } else {
                                msg = ErrorMessages.getMessage(errorCode, errorDescription);
                            }

                            // a repeated failure for the same email opens the failure dialog
                            if (errorCode == 150202) {
                                // Trace: a first failure for a@x makes the count 1, stores a@x and
                                // shows a toast. A second failure for a@x makes it 2, matches the
                                // stored email, opens the prompt and resets the count to 0.
                                // Switching to another email stores that email but keeps the
                                // count.
                                failedLoginCount++;
                                if (email.equals(lastEmail)) {
                                    if (failedLoginCount >= 2) {
                                        LoginPromptDialog.showLoginPrompt(context, LoginController.this, settings);
                                        failedLoginCount = 0;

                                    } else {
                                        ToastHelper.showToast(context, msg);
                                    }
                                } else {
                                    lastEmail = email;
                                    ToastHelper.showToast(context, msg);
                                }
                            } else {
                                ToastHelper.showToast(context, msg);
                            }
                        }
                    }
                });
            }
        } else if (id == AppResources.ViewIds.forget_password) {
            // Forgot-password opens a RegisterPage on top, with the same config and title bar
            // flag.
            RegisterPage controller = new RegisterPage(context, settings, settings.useTitleBar);
            pushController(context, controller);
        } else if (id == AppResources.ViewIds.info_button) {
            MessagePage controller = new MessagePage(context, context.getString(AppResources.StringIds.info_title), settings);
            // The info page replaces this controller instead of being pushed on top of it.
            replaceController(context, controller);
        }
    }

    @Override
    protected int[] getClickableViewIds() {
        // sns_login_container starts the single-SNS login as its button does.
        return new int[] { AppResources.ViewIds.sns_login_button, AppResources.ViewIds.sns_login_container, AppResources.ViewIds.register_entry, AppResources.ViewIds.login_button, AppResources.ViewIds.forget_password,
                AppResources.ViewIds.info_button };
    }

    // ******************** PageListener ********************
    private void finishLogin(Context context) {
        // Both login hooks are optional. The listener reads the current user's id, so it must run
        // after login has completed. Then the log-in screens close over the game.
        if (settings.loginCallback != null) {
            settings.loginCallback.onLoggedIn(context);
        }

        if (settings.loginListener != null) {
            settings.loginListener.onLoginResult(true, UserManager.getInstance().getCurrentUser().getId(), null);
        }
        getViewManager().closeAll(context);
    }

    @Override
    public void onHide(Context context) {
    }

    @Override
    protected int getSkin() {
        // The skin comes only from the config, so every page opened with the same settings gets
        // the same skin.
        return settings.skin;
    }

    @Override
    protected void applySkin(Context context, View view, int skin) {
        // Only skin 1 is styled; other skins keep the layout defaults. The fields, buttons and
        // icons are styled only when no quick-login SNS is set, matching the layout chosen in
        // getLayoutId, while the logo is restyled for every layout.
        if (skin == 1) {
            if (TextUtils.isEmpty(Tools.getQuickLoginSns())) {
                View edit = view.findViewById(AppResources.ViewIds.email_edit);
                LoginViewStyler.applyStyle(context, edit, skin, 0);
                edit = view.findViewById(AppResources.ViewIds.passwordEdit);
                LoginViewStyler.applyStyle(context, edit, skin, 0);

                View button = view.findViewById(AppResources.ViewIds.login_button);
                LoginViewStyler.applyStyle(context, button, skin, 1);

                button = view.findViewById(AppResources.ViewIds.register_label);
                LoginViewStyler.applyStyle(context, button, skin, 3);

                ImageView iv = ((ImageView) view.findViewById(AppResources.ViewIds.info_button));
                iv.setImageResource(AppResources.DrawableIds.info_icon);

                iv = ((ImageView) view.findViewById(AppResources.ViewIds.forget_password));
                iv.setImageResource(AppResources.DrawableIds.forget_password_icon);

                iv = ((ImageView) view.findViewById(AppResources.ViewIds.link_arrow));
                iv.setImageResource(AppResources.DrawableIds.link_arrow_icon);
            }
            ImageView iv = ((ImageView) view.findViewById(AppResources.ViewIds.kt_logo));
            iv.setImageResource(AppResources.DrawableIds.kt_logo);
        }
    }
}
