/*
 * Registers a new account from a social-network profile: the page fills in the nickname from the
 * profile or shows a 2–30 length hint. It then validates the nickname and calls registerBySns with
 * the game id, the nickname, and the profile's user id and SNS type. On success it records the SNS
 * login type, passes the response and the caller's callback to LoginChecker, sets a per-user
 * preference flag, then loads the avatar and sends it with city and gender through modifyProfile.
 * The reply to modifyProfile updates the current user. Registration failures are logged and shown
 * as toasts, while profile failures are only logged.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.ui.ToastHelper;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.ui.LoginChecker;
import com.elmetia.manager.StringCallback;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageCache;
import com.elmetia.tools.Tools;

public class SnsRegisterPage extends BasePage2 {

    /**
     * Profile supplying the nickname, user id, SNS type, avatar URL, city and gender; it is
     * cleared in releaseViews, so the success path reads it before close.
     */
    private KTSNSUser snsUser;
    /**
     * Caller's callback, handed to LoginChecker once registration succeeds and cleared in
     * releaseViews.
     */
    private StringCallback callback;

    public SnsRegisterPage(KTSNSUser user, StringCallback callback) {
        // Always created as a top-level page, not a sub-page.
        super(false);
        this.callback = callback;
        snsUser = user;

    }

    @Override
    protected void bindContent(View pageView) {
        EditText titleBox = (EditText) pageView.findViewById(AppResources.id.ytplay_sns_title);
        Activity mActivity = BasePage2.getActivity();
        // A null or empty profile nickname leaves the box empty with a hint instead of prefilled
        // text.
        if (snsUser.getNickname() != null && !"".equals(snsUser.getNickname())) {
            titleBox.setText(snsUser.getNickname());
        } else {
            String nickHintTemp = mActivity.getString(AppResources.string.ytplay_nickhinttip);
            // The hint is filled with 2 and 30, the same bounds validateNickname enforces, so
            // changing one means changing the other.
            String nickHint = String.format(nickHintTemp, 2, 30);
            titleBox.setHint(nickHint);
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.layout.ytplay_friends_snsregister;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {

    }

    @Override
    protected void releaseViews() {
        // The profile and callback are dropped after the base class releases its views, so nothing
        // below may read them once the page is released.
        super.releaseViews();
        snsUser = null;
        callback = null;
    }

    /**
     * 检测昵称是否合法
     *
     * @param nickName
     * @return true if nickName is valid
     */
    private boolean validateNickname(String nickName) {
        boolean result = true;
        String showText;
        Activity mActivity = BasePage2.getActivity();
        // Each failed check shows exactly one toast and returns false, in this order: empty,
        // length, characters.
        if (nickName == null || nickName.length() < 1) {
            result = false;
            showText = mActivity.getString(AppResources.string.ytplay_nick_null);
            ToastHelper.showToast(mActivity, showText);
            return result;
        }
        // Length comes from Tools.getTextLength, not String.length, and must fall between 2 and 30
        // inclusive.
        if (!(Tools.getTextLength(nickName) <= 30
                && Tools.getTextLength(nickName) >= 2)) {
            result = false;
            String temp = mActivity.getString(AppResources.string.ytplay_nick_length_invalid);
            ToastHelper.showToast(mActivity, temp);
            return result;
        }
        // The loop scans by char index, but each test uses the full code point starting at that
        // index.
        for (int i0 = 0; i0 < nickName.length(); i0++) {
            int charInt = nickName.codePointAt(i0);
            // Because && binds tighter than ||, this condition rejects everything outside 48–57,
            // 65–90, 97–122, 13312–19893 and 19968–40891. For example, in "ab_c" the underscore is
            // 95, which lies between 90 and 97, so it is rejected and the scan stops there.
            if ((charInt < 48) || (charInt > 57 && charInt < 65)
                    || (charInt > 90 && charInt < 97) || charInt > 122
                    && charInt < 13312 || charInt > 19893 && charInt < 19968
                    || charInt > 40891) {
                result = false;
                showText = mActivity.getString(AppResources.string.ytplay_nick_invalid);
                ToastHelper.showToast(mActivity, showText);
                break;
            }
        }
        return result;
    }

    @Override
    public int[] getClickableIds() {
        // Registers the register button for the base class to route its clicks to onClick.
        return new int[] { AppResources.id.ytplay_register };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.ytplay_register) {
            // The activity is captured once at click time and reused by every nested callback,
            // including ones that run after close.
            final Activity activity = getActivity();
            EditText titleBox = (EditText) getPageView().findViewById(AppResources.id.ytplay_sns_title);
            final String nickName = titleBox.getText().toString();
            if (validateNickname(nickName)) {
                KTLog.d("Register", "id=" + AppConfig.gameId + " nickName=" + nickName
                        + " userId=" + snsUser.getUserId() + " snstype="
                        + snsUser.getSnsType());
                // Only a nickname that passes local validation triggers the network call, and
                // nothing shows a loading state while it runs.
                ApiClient.getInstance().registerBySns(AppConfig.gameId + "", nickName,
                        snsUser.getUserId(), snsUser.getSnsType(),
                        new ResponseListener() {

                            @Override
                            public void onResponse(final ResponseObject responseObject) {
                                // A reply arriving after the page is closed is dropped, so no
                                // login or profile update happens then.
                                if(!isClosed()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (responseObject.isSuccess()) {
                                                // The login type is stored before LoginChecker and
                                                // onLoggedIn run below.
                                                CoreConfig.getInstance().setLoginType("type_sns");
                                                final UserModel userModel = (UserModel) responseObject
                                                        .getResult();
                                                // City and gender come from the social profile,
                                                // because the registration response does not carry
                                                // them; they are sent to the server later with the
                                                // avatar, or without it when it fails to load.
                                                userModel.city = snsUser.getCity();
                                                userModel.gender = snsUser.getGender();
                                                // The image cache and avatar URL are taken here
                                                // because snsUser is cleared once close triggers
                                                // releaseViews.
                                                ImageCache bitLoader = new ImageCache();
                                                String url = snsUser.getAvatarUrl();
                                                // The caller's callback is handed to LoginChecker
                                                // here rather than called by this page directly.
                                                LoginChecker.handleLoginResponse(BasePage2.getActivity(), responseObject,
                                                        snsUser.getSnsType(), snsUser.getUserId(),
                                                        callback);
                                                // Stores the value "1" under a key that ends with
                                                // the new user's id, so the flag is kept separately
                                                // for each account.
                                                PrefUtils.putString(
                                                        BasePage2.getActivity(),
                                                                "rms_community_datacache_type",
                                                        "rms_community_datacache_name_change_isfrist_login"
                                                                + userModel.userId, "1");
                                                // Runs the shared logged-in step after the login
                                                // response has been handled above.
                                                CoreConfig.onLoggedIn(activity);

                                                // The avatar load is started here, but close runs
                                                // right after without waiting for it, so the profile
                                                // update finishes after the page is gone.
                                                bitLoader.load(url,
                                                        new BitmapLoadListener() {

                                                            @Override
                                                            public void onFailed() {
                                                                // A failed load follows the same path as a null
                                                                // bitmap, so the profile is still sent, just without
                                                                // image bytes.
                                                                onLoaded(null);
                                                            }

                                                            @Override
                                                            public void onLoaded(
                                                                    Bitmap bitmap) {
                                                                // A failed load or decode yields a null bitmap, and the
                                                                // profile update then runs without image bytes; a
                                                                // JPEG at quality 100 is sent otherwise.
                                                                final byte[] bt = bitmap == null ? null
                                                                        : BitmapUtil
                                                                                .bitmapToJpeg(
                                                                                        bitmap,
                                                                                        100);
                                                                // The profile reply is checked without isClosed, so
                                                                // it updates the current user even though the page
                                                                // has already closed.
                                                                final AuthCheckListener authCheckListener = new AuthCheckListener(
                                                                        SnsRegisterPage.this,
                                                                        new ResponseListener() {
                                                                            @Override
                                                                            public void onResponse(final ResponseObject responseObject) {
                                                                                // User state changes and change notifications are
                                                                                // made on the UI thread.
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if(responseObject.isSuccess()) {
                                                                                            UserModel userModelChange = (UserModel) responseObject.getResult();
                                                                                            UserModel loginUser = UserManager.getInstance().getCurrentUser();
                                                                                            // Only the head URL, city and gender are copied, and
                                                                                            // only when both the reply model and the current
                                                                                            // user exist. The modified user is then stored again
                                                                                            // and a default change is broadcast.
                                                                                            if (userModelChange != null && loginUser != null) {
                                                                                                loginUser.headUrl = userModelChange.headUrl;
                                                                                                loginUser.city = userModelChange.city;
                                                                                                loginUser.gender = userModelChange.gender;
                                                                                                UserManager.getInstance().setCurrentUser(loginUser);
                                                                                                ChangeNotifier.getInstance().notifyDefaultChange();
                                                                                            }
                                                                                        } else {
                                                                                            // A failed profile update is only logged; the user
                                                                                            // gets no toast, and registration is not undone.
                                                                                            KTLog.e("YpSNSRegisterPage", "setValueAndEventNickName.netUserAccountModifyprofile failed, errorCode = "
                                                                                                            + responseObject.getErrorCode());
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }) {
                                                                    // Overridden with an empty body, so no extra
                                                                    // handling is added here for an invalid-auth result.
                                                                    @Override
                                                                    public void onAuthInvalid() {

                                                                    }
                                                                };

                                                                // Sends the registration result model, now carrying
                                                                // the profile's city and gender, together with the
                                                                // JPEG bytes, which may be null.
                                                                ApiClient.getInstance().modifyProfile(AppConfig.gameId + "", userModel,
                                                                                null, bt, authCheckListener);
                                                            }
                                                        });
                                                // Closes right after the login handling and the
                                                // avatar load have been started, before either reply
                                                // arrives.
                                                close();
                                            } else {
                                                // On registration failure the page stays open with
                                                // its nickname text, so the user can edit it and
                                                // retry.
                                                KTLog.e("YpSNSRegisterPage", "setValueAndEventNickName.netUserRegisterBySNS failed, errorCode = "
                                                                + responseObject.getErrorCode());
                                                String errorMessage = ErrorMessages.getMessage(responseObject);
                                                ToastHelper.showToast(activity, errorMessage);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }
}
