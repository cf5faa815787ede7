/*
 * Shows one email field with a tip and a send button, checks the typed address locally, then asks
 * the server to send a verification email for the current game id. The reply is handled on the UI
 * thread: loading is hidden, and then either a success toast is shown and the page closes, or an
 * error toast is shown and the page stays open for another try. A reply that arrives after the
 * page is closed is ignored entirely, including hiding the loading indicator.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import com.lanvotec.util.ViewUtil;
import com.elmetia.api.ApiClient;
import com.elmetia.core.ErrorMessages;
import com.elmetia.model.AppConfig;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.widget.TouchFeedbackListener;

public class EmailVerifyPage extends BasePage2 {

    public EmailVerifyPage(boolean isSubPage) {
        super(isSubPage);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.layout.ytplay_authpage;
    }

    @Override
    protected void bindContent(final View parentView) {
        TextView desView = (TextView)parentView.findViewById(AppResources.id.authpage_des);
        // The tip text only shows because the description view is made visible here first.
        desView.setVisibility(View.VISIBLE);
        desView.setText(AppResources.string.ytplay_send_verifyemail_tip);

        TextView sendButton = (TextView) parentView.findViewById(AppResources.id.authpage_send);
        sendButton.setOnTouchListener(new TouchFeedbackListener());
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The keyboard is hidden before validation so that any toast shown next is not
                // covered by it.
                ViewUtil.hideSoftInput(view);
                // The field is looked up on each click, so the text read is whatever the user has
                // typed at that moment.
                final EditText editText = (EditText) parentView.findViewById(AppResources.id.authpage_input_email);
                String email = editText.getEditableText().toString();
                if (validateEmail(email)) {
                    showLoading();
                    // Appending an empty string turns the numeric game id into the string the API
                    // takes.
                    ApiClient.getInstance().sendVerifyEmail(AppConfig.gameId + "", email, new ResponseListener() {
                        public void onResponse(final ResponseObject responseObject) {
                            // A page closed while the request was pending drops the reply, so no
                            // UI is touched after close.
                            if(!isClosed()) {
                                // The reply is moved to the UI thread because it hides the loader,
                                // shows toasts and may close the page.
                                BasePage2.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        hideLoading();
                                        if (responseObject.isSuccess()) {
                                            String message = BasePage2.getActivity().getString(AppResources.string.ytplay_send_success);
                                            Toast.makeText(BasePage2.getActivity(), message, Toast.LENGTH_SHORT).show();
                                            close();
                                        } else {
                                            // The failure message is built from the response, and
                                            // the page stays open so the user can correct the
                                            // address.
                                            String errorMessage = ErrorMessages.getMessage(responseObject);
                                            Toast.makeText(BasePage2.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onViewCreated(Activity activity, View view) {
        TitleBarInfo title = getTitleBarInfo();
        title.title = activity.getString(AppResources.string.ytplay_email_verify);
        setTitleBarInfo(title);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public int[] getClickableIds() {
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {

    }

    /**
     * 检测Email是否合法
     *
     * @return true if email is valid
     */
    private boolean validateEmail(String email) {
        boolean result = true;
        String showText;
        Activity mActivity = BasePage2.getActivity();

        // Null or empty input gets its own message and returns before the pattern check.
        if (email == null || email.length() < 1) {
            result = false;
            showText = mActivity.getString(
                    AppResources.string.ytplay_signin_email_null);
            showToast(showText);
            return result;
        }
        // Requires letters, digits, underscore, dot or hyphen before the @ sign, one or more
        // dot-terminated domain labels, and a final run of at least two letters or digits. The
        // {2,4} group repeated by + also accepts five or more.
        if (!(Pattern
                .matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$",
                        email))) {
            result = false;
            showText = mActivity.getString(
                    AppResources.string.ytplay_signin_email_invalid);
            showToast(showText);
            return result;
        }
        return result;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    /**
     * Null text is skipped, so a missing message shows no toast.
     */
    private void showToast(final String text) {
        if(text != null) {
            Toast.makeText(BasePage2.getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

}
