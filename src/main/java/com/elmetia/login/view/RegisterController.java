/*
 * Runs the email registration screen. bindViews sets the field hints and the back-to-login row,
 * and builds a policy text whose clause link loads the terms from the API and shows them on a
 * message page. On submit, readInputs copies both fields into nickname and password,
 * validateRegisterInput checks them, and LoginChecker.registerByEmail sends the request while a
 * loading dialog shows. On success the controller closes itself with an animation and then reports
 * to the listener its caller passed in; on failure it only shows a toast.
 */
package com.elmetia.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvotec.util.AnimationFactory;
import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.friends.BasePage2;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.ToastHelper;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginViewStyler;
import com.elmetia.manager.ResultCallback;
import com.elmetia.manager.StringCallback;
import com.elmetia.model.AppConfig;
import com.elmetia.model.ContentModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTLinkableTextView;

public class RegisterController extends BaseTitleBarController {
    /**
     * nickname and password are filled by readInputs just before validation and keep the last
     * submitted values.
     */
    private String nickname;
    private String password;
    /**
     * May be null; when set, it is called only on success, with (true, 0, null).
     */
    private ResultCallback registerListener;
    private LoginConfig settings;

    public RegisterController(Context context, LoginConfig settings, ResultCallback listener, boolean useTitleBar) {
        super(context, useTitleBar);
        registerListener = listener;
        this.settings = settings;
    }

    // ******************** Page Events Processing ********************

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Assumes the host context is an Activity.
        Activity context = (Activity) getHostContext();

        if (id == AppResources.ViewIds.register_submit) {
            // Must run before validation, so that the checks and the request use the current field
            // text.
            readInputs();

            if (validateRegisterInput(nickname, password)) {
                final LoadingDialog dialog = new LoadingDialog();
                dialog.show();
                LoginChecker.registerByEmail(context, nickname, password, new StringCallback() {

                    @Override
                    public void onStringResult(boolean success, int errorCode, String errorDescription) {
                        dialog.dismiss();
                        if (success) {
                            String msg = context.getString(AppResources.StringIds.login_success);
                            ToastHelper.showToast(context, msg);
                            CoreConfig.onLoggedIn(context);

                            // On success this controller closes (closeWithAnimation closes it)
                            // before the listener is told.
                            RegisterController.this.closeWithAnimation(context, null, null);

                            if (registerListener != null) {
                                registerListener.onResult(true, 0, null);
                            }
                        } else {
                            String msg = null;
                            // Error code 150204 shows the invalid_password string; any other code
                            // is turned into text by ErrorMessages, using the server description.
                            if (errorCode == 150204) {
                                msg = context.getString(AppResources.StringIds.invalid_password);
                            } else {
                                msg = ErrorMessages.getMessage(errorCode, errorDescription);
                            }
                            ToastHelper.showToast(context, msg);
                        }
                    }
                });
            }
        } else if (id == AppResources.ViewIds.back_to_login_button) {
            pushIn(context);
        }
    }

    @Override
    protected int[] getClickableViewIds() {
        return new int[] { AppResources.ViewIds.back_to_login_button, AppResources.ViewIds.register_submit };
    }

    // ******************** Helper Functions ********************

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.register;
    }

    @Override
    protected void bindViews(Context context, View parentView) {
        super.bindViews(context, parentView);

        final Activity activity = (Activity) context;
        // The back-to-login row shows only when there is no title bar. The null check allows
        // layouts without that row.
        View backLogin = parentView.findViewById(AppResources.ViewIds.back_to_login_container);
        if (backLogin != null) {
            backLogin.setVisibility(this.useTitleBar ? View.GONE : View.VISIBLE);
        }
        // Only the clause text is registered as a link. The listener compares the clicked string
        // with it, so a click on any other text does nothing.
        KTLinkableTextView policyView = (KTLinkableTextView) parentView.findViewById(AppResources.ViewIds.policy_text);
        final String full = activity.getString(AppResources.StringIds.terms_full_text);
        final String clause = activity.getString(AppResources.StringIds.terms_clause);
        policyView.addLink(clause);
        policyView.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

            @Override
            public void onLinkClick(View textView, String clickedString) {
                if (clause.equals(clickedString)) {
                    showTerms(activity);
                }
            };
        });
        policyView.setFullText(full);

        // The hints are read through BasePage2.getActivity() rather than the context passed in.
        Activity mainActivity = BasePage2.getActivity();

        String nickHintTemp = mainActivity.getString(AppResources.StringIds.nicknameHint);
        String passHint = mainActivity.getString(AppResources.StringIds.passwordHint);

        final String nickHint = nickHintTemp;

        EditText nicknameEdit = (EditText) parentView.findViewById(AppResources.ViewIds.nicknameEdit);
        EditText passwordEdit = (EditText) parentView.findViewById(AppResources.ViewIds.register_password_edit);

        passwordEdit.setHint(passHint);
        nicknameEdit.setHint(nickHint);
    }

    /**
     * Copies the current text of both fields into the instance fields that onClick validates and
     * sends.
     */
    private void readInputs() {
        View parentView = getContentView();

        EditText nicknameEdit = (EditText) parentView.findViewById(AppResources.ViewIds.nicknameEdit);
        EditText passwordEdit = (EditText) parentView.findViewById(AppResources.ViewIds.register_password_edit);
        nickname = nicknameEdit.getEditableText().toString();
        password = passwordEdit.getEditableText().toString();
    }

    /**
     * Runs the checks in order: nickname non-empty, password non-empty, nickname length 2 to 30,
     * password length 6 to 18, then the password pattern. Lengths are measured by
     * Tools.getTextLength. The first check that fails shows its toast and returns false. For
     * example, "ab" with "pass_12" passes, but "ab" with "pass-12" fails the pattern and shows
     * invalid_password.
     */
    private boolean validateRegisterInput(String nickname, String password) {
        boolean passed = false;
        Activity mainActivity = BasePage2.getActivity();

        if (nickname != null && nickname.length() >= 1) {
            if (password != null && password.length() >= 1) {
                if (Tools.getTextLength(nickname) > 30 || Tools.getTextLength(nickname) < 2) {
                    String temp = mainActivity.getString(AppResources.StringIds.nickname_length);
                    ToastHelper.showToast(mainActivity, temp);
                } else if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
                    String temp = mainActivity.getString(AppResources.StringIds.passwordLengthFormat);
                    String msg = String.format(temp, 6, 18);
                    ToastHelper.showToast(mainActivity, msg);
                } else {
                    // Needs at least one character, and only ASCII letters, digits and underscore
                    // are allowed.
                    if (password.matches("^[a-zA-Z0-9_]+$")) {
                        passed = true;
                    } else {
                        String msg = mainActivity.getString(AppResources.StringIds.invalid_password);
                        ToastHelper.showToast(mainActivity, msg);
                    }
                }
            } else {
                String msg = mainActivity.getString(AppResources.StringIds.password_required);
                ToastHelper.showToast(mainActivity, msg);
            }
        } else {
            String msg = mainActivity.getString(AppResources.StringIds.nickname_required);
            ToastHelper.showToast(mainActivity, msg);
        }
        return passed;
    }

    // ******************** PageListener ********************

    private void showTerms(final Context context) {
        // Shows a loading dialog and requests the terms for AppConfig.gameId; the result is
        // handled in the listener below.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show();

        final ResponseListener pageListener = new ResponseListener() {

            @Override
            public void onResponse(ResponseObject responseObject) {
                // A response that arrives after this controller is destroyed is ignored. Otherwise
                // the work moves to the UI thread, because it touches the dialog and pushes a
                // view.
                if (!isDestroyed()) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();

                            if (responseObject.isSuccess()) {
                                // A successful result is read as a ContentModel, and its content
                                // string becomes the text of a MessagePage pushed with animations
                                // 14 and 16. A failure only logs the error code, after the dialog
                                // is dismissed.
                                ContentModel pagination = (ContentModel) responseObject.getResult();
                                MessagePage controller = new MessagePage(context, pagination.getContent(), settings);
                                getViewManager().pushController(context, controller, AnimationFactory.create(14), AnimationFactory.create(16));
                            } else {
                                KTLog.e("KTRegisterController", "setEvent.netUserAccountTerms failed, errorCode = " + responseObject.getErrorCode());
                            }
                        }
                    });
                }
            }
        };

        // The game id is turned into a string by concatenation before it is passed to the API.
        ApiClient.getInstance().getTerms("" + AppConfig.gameId, pageListener);
    }

    @Override
    protected void onRootViewReady(Activity activity, View parentView) {
        Activity mainActivity = BasePage2.getActivity();

        // Copies the current title bar info, sets the registration title on it and writes it back,
        // so any other title bar fields stay as they were.
        BaseTitleBarController.TitleBarInfo titleBarInfo = getTitleBarInfo();
        titleBarInfo.title = mainActivity.getString(AppResources.StringIds.registerTitle);
        setTitleBarInfo(titleBarInfo);
    }

    @Override
    protected int getSkin() {
        // The skin comes from the same config as the login page, so both pages match.
        return settings.skin;
    }

    @Override
    protected void applySkin(Context context, View view, int skin) {
        // Only skin 1 is styled: both fields, the submit button, the back link, the policy text
        // and the logo; other skins keep the layout defaults.
        if (skin == 1) {
            View edit = view.findViewById(AppResources.ViewIds.nicknameEdit);
            LoginViewStyler.applyStyle(context, edit, skin, 0);
            edit = view.findViewById(AppResources.ViewIds.register_password_edit);
            LoginViewStyler.applyStyle(context, edit, skin, 0);

            View button = view.findViewById(AppResources.ViewIds.register_submit);
            LoginViewStyler.applyStyle(context, button, skin, 1);

            button = view.findViewById(AppResources.ViewIds.back_to_login_button);
            LoginViewStyler.applyStyle(context, button, skin, 3);

            button = view.findViewById(AppResources.ViewIds.policy_text);
            LoginViewStyler.applyStyle(context, button, skin, 2);

            ImageView iv = ((ImageView) view.findViewById(AppResources.ViewIds.kt_logo));
            iv.setImageResource(AppResources.DrawableIds.kt_logo);
        }
    }
}
