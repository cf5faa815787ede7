/*
 * Builds the registration page. bindContent sets up a policy link and the input hints. A click on
 * the register button reads both fields, checks them locally, then submits them through
 * LoginChecker.registerByEmail. The policy link calls requestTerms, which fetches the terms
 * through ApiClient and, if the page is still open, opens a PrivacyPolicyPage on the UI thread.
 * The nickname and password fields are shared state: readInput writes them, and validation and the
 * register request then read them. On success the page marks the session logged in, closes itself
 * and reports to the ResultCallback given to the constructor.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.ToastHelper;
import com.elmetia.model.AppConfig;
import com.elmetia.model.ContentModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTLinkableTextView;

/**
 * 注册界面
 *
 */
public class RegisterPage extends BasePage2 {

    private String                   nickname;                 // 用户输入的昵称
    private String                   password;                 // 用户输入的密码

    /**
     * May be null: releaseViews clears it when the page closes, so any use must check it first.
     */
    private com.elmetia.manager.ResultCallback listener;                   // 结果返回的回调函数

    /**
     * 构造函数
     */
    public RegisterPage(boolean isSubPage, com.elmetia.manager.ResultCallback listener) {
        super(isSubPage);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {// 返回布局文件的id
        return AppResources.LayoutIds.registerPage;
    }

    /**
     * 绑定控件的data
     */
    @Override
    protected void bindContent(View contentView) {
        final Activity activity = getActivity();
        KTLinkableTextView link = (KTLinkableTextView) contentView.findViewById(AppResources.ViewIds.policy_text);
        String full = activity.getString(AppResources.StringIds.policyText);
        final String clause = activity.getString(AppResources.StringIds.policyClause);
        // Only the clause string becomes a link, and the click listener compares the clicked text
        // with that same clause, so no other text starts the terms request.
        link.addLink(clause);
        link.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

            @Override
            public void onLinkClick(View textView, String string) {
                if (clause.equals(string)) {
                    requestTerms(activity);// 请求条约
                }
            }
        });
        link.setFullText(full);

        Activity mActivity = getActivity();
        // 显示hint信息
        String nickHintTemp = mActivity.getString(AppResources.StringIds.nicknameHint);
        String passHint = mActivity.getString(AppResources.StringIds.passwordHint);
        final String nickHint = nickHintTemp;
        final EditText nicknameEdit = (EditText) contentView.findViewById(AppResources.ViewIds.nicknameEdit);
        final EditText passwordEdit = (EditText) contentView.findViewById(AppResources.ViewIds.passwordEdit);
        passwordEdit.setHint(passHint);
        nicknameEdit.setHint(nickHint);
    }

    /**
     * closed后，释放数据
     */
    @Override
    protected void releaseViews() {
        super.releaseViews();
        listener = null;
    }

    @Override
    protected void loadData() {

    }

    /**
     * Reads the current text of both fields into the nickname and password members. It runs on
     * every register click, so validation always sees fresh input.
     */
    private void readInput() {
        // The fields are looked up again from the page view on each call rather than kept, so this
        // needs the page view to exist when the button is clicked.
        View view = getPageView();
        final EditText nicknameEdit = (EditText) view.findViewById(AppResources.ViewIds.nicknameEdit);
        final EditText passwordEdit = (EditText) view.findViewById(AppResources.ViewIds.passwordEdit);

        // 获得用户输入的昵称密码
        nickname = nicknameEdit.getEditableText().toString();
        password = passwordEdit.getEditableText().toString();
    }




    /**
     * 验证昵称密码是否合法
     *
     * @param nickname 昵称
     * @param password 密码
     * @return 合法返回true ，否则false
     */
    private boolean validateInput(String nickname, String password) {
        String showText = null;
        boolean valid = false;
        Activity mActivity = getActivity();
        // The checks run in order and only the first failure is toasted: empty nickname, empty
        // password, nickname length outside 2..30, password length outside 6..18, then characters
        // other than ASCII letters, digits and underscore. For example, a 5-character password
        // passes the empty check but fails the 6..18 length check, so only the length message
        // shows.
        if (nickname == null || nickname.length() < 1 ) {
            showText = mActivity.getString(AppResources.StringIds.nicknameEmpty);
            ToastHelper.showToast(mActivity, showText);
        } else if (password == null || password.length()<1) {
            showText = mActivity.getString(AppResources.StringIds.passwordEmpty);
            ToastHelper.showToast(mActivity, showText);
        } else if (Tools.getTextLength(nickname) > 30 || Tools.getTextLength(nickname) < 2) {
            String temp = mActivity.getString(AppResources.StringIds.nicknameLengthInvalid);
            showText = temp;
            ToastHelper.showToast(mActivity, showText);
        } else if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
            String temp = mActivity.getString(AppResources.StringIds.passwordLengthFormat);
            // The format string receives the bounds 6 and 18, which must be kept equal to the
            // numbers in the check above if either changes.
            showText = String.format(temp, 6, 18);
            ToastHelper.showToast(mActivity, showText);
        } else if (!password.matches("^[a-zA-Z0-9_]+$")) {
            showText = mActivity.getString(AppResources.StringIds.passwordInvalidChars);
            ToastHelper.showToast(mActivity, showText);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 当pageview已经加载
     *
     * @param activity    activity
     * @param contentView 需要绑定数据的view
     */
    @Override
    protected void onViewCreated(Activity activity, View contentView) {
        final Activity mActivity = getActivity();
        TitleBarInfo info = getTitleBarInfo();
        info.title = mActivity.getString(AppResources.StringIds.registerTitle);
        setTitleBarInfo(info);
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }


    /**
     * 请求条约
     */
    private void requestTerms(final Context context) {
        // hideLoading is called only when the response arrives while the page is still open.
        showLoading();
        ApiClient.getInstance().getTerms(AppConfig.gameId + "", new ResponseListener() {

            @Override
            public void onResponse(final ResponseObject response) {
                // The UI work is posted to the activity's UI thread and is skipped entirely once
                // the page has closed; the context passed in must be an Activity for the cast.
                if (!isClosed()) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            if (response.isSuccess()) {
                                // getResult runs the response's parser, and the cast expects the
                                // terms request to yield a ContentModel.
                                ContentModel model = (ContentModel) response.getResult();
                                PrivacyPolicyPage policyPage = new PrivacyPolicyPage(model.getContent());
                                goNextPage(policyPage);
                            } else {
                                // A failed terms request is only logged; the user sees no message.
                                KTLog.e("YpRegisterPage", "setEvent.netUserAccountTerms failed, errorCode = " + response.getErrorCode());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int[] getClickableIds() {
        // onClick below handles these two ids.
        return new int[]{AppResources.ViewIds.secondaryButton, AppResources.ViewIds.registerButton};

    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        final Activity activity = getActivity();
        if (id == AppResources.ViewIds.registerButton) {// 注册
            // This must run before validation, since validateInput and registerByEmail both read
            // the fields it fills.
            readInput();
            boolean valid = validateInput(nickname, password);
            if (!valid) {
                return;
            }
            showLoading();
            LoginChecker.registerByEmail(activity, nickname, password, new com.elmetia.manager.StringCallback() {

                @Override
                public void onStringResult(boolean isSuccess, int errorCode, String errorString) {
                    hideLoading();
                    String showText = null;
                    if (isSuccess) {
                        showText = activity.getString(AppResources.StringIds.registerSuccess);
                        ToastHelper.showToast(activity, showText);
                        // The session is marked logged in before the page closes and before the
                        // caller is told of success.
                        CoreConfig.onLoggedIn(activity);
                        // close() releases the listener, so it is read before the page closes.
                        com.elmetia.manager.ResultCallback callback = listener;
                        close();
                        if (callback != null) {
                            callback.onResult(true, 0, null);// 回调注册结果
                        }
                    } else {
                        String errMsg;
                        // Server error 150204 shows the same text as the local invalid-character
                        // check; every other code goes through ErrorMessages together with the
                        // server's error string.
                        if (errorCode == 150204) {
                            errMsg = activity.getString(AppResources.StringIds.passwordInvalidChars);
                        } else {
                            errMsg = ErrorMessages.getMessage(errorCode, errorString);
                        }
                        ToastHelper.showToast(activity, errMsg);
                    }
                }
            });
        } else if (id == AppResources.ViewIds.secondaryButton) {

        }
    }
}
