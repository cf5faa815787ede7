/*
 * Runs user sign-in for the community screens: it checks for a current user, opens the login UI,
 * and performs SNS, email, device and channel logins through ApiClient. Each server reply is
 * posted to the activity's UI thread and most replies go through handleLoginResponse, which stores
 * the user in UserManager and CoreConfig and reports through a StringCallback. SNS login first
 * runs authorizeSns; when the server rejects the SNS identity, the flow opens an SNS registration
 * page or controller instead of finishing. A returned user with a blank nickname is first
 * completed from the SNS profile through updateSnsProfile and readSnsUserInfo. The parent may be a
 * BasePage2 or a BaseTitleBarController, and the UI steps branch on which one it is.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapCacheConfig;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.api.ApiClient;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.LoginPage;
import com.elmetia.friends.SnsRegisterPage;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.view.BaseTitleBarController;
import com.elmetia.login.view.LoginController;
import com.elmetia.login.view.SnsRegisterController;
import com.elmetia.listener.StringPairListener;
import com.elmetia.manager.CommunitySettings;
import com.elmetia.manager.ResultCallback;
import com.elmetia.manager.StringCallback;
import com.elmetia.manager.UserManager;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.model.AppConfig;
import com.elmetia.tools.ImageCache;
import com.elmetia.open.KTUser;

import java.util.LinkedHashMap;

public class LoginChecker {
    /**
     * 判断用户是否已经登录，如果没有登录跳转到登录/注册页
     * @param parentPage
     * @return 没有登录返回false，已经登录返回true
     */
    public static boolean ensureLoggedIn(BasePage2 parentPage) {
        // Stays false when parentPage is null, and no page is opened, so a null parent is reported
        // as not logged in.
        boolean isLogged = false;
        if (parentPage != null) {
            // A null current user is the only test for being logged out; the login page is pushed
            // and false is returned so the caller can stop its action.
            if (UserManager.getInstance().getCurrentUser() == null) {
                openLoginPage(parentPage);
            } else {
                isLogged = true;
            }
        }
        return isLogged;
    }

    /**
     * Takes Object so both page and controller hosts can use it. A BasePage2 gets a new LoginPage
     * pushed; a BaseTitleBarController has its controller replaced by a LoginController built on
     * the application context. Any other type, or null, does nothing.
     */
    public static void openLoginPage(Object parentPage) {
        if (parentPage instanceof BasePage2) {
            LoginPage loginPage = new LoginPage(false);
            ((BasePage2) parentPage).goNextPage(loginPage);
        } else if (parentPage instanceof BaseTitleBarController) {
            Context applicationContext = AppContext.getContext();
            LoginController loginController = new LoginController(AppContext.getContext(), null);
            ((BaseTitleBarController) parentPage).replaceController(applicationContext, loginController);
        }
    }

    /**
     * Authorizes with the SNS, then logs in to the server with the SNS user id. Server success
     * ends in handleLoginResponse. A server rejection with both SNS id and type present opens SNS
     * registration, prefilled from the SNS profile when it can be read. Other failures report
     * false to listener. settings is read only on the controller path.
     */
    public static void loginWithSns(final Object parentPage, final Activity activity, final String ypSnsType, final StringCallback listener,
            final LoginConfig settings) {

        // Set before authorization starts, so the login type is already recorded even when
        // authorization does not complete.
        CoreConfig.getInstance().setLoginType("type_sns");
        LoginChecker.authorizeSns(parentPage, activity, ypSnsType, new StringPairListener() {

            @Override
            public void onResult(final String snsUid, final String token) {

                // A null token is reported as a failed login with error code -1, since no server
                // call was made. The uid itself was already checked for null in authorizeSns.
                if (token != null) {

                    // The game id becomes a string by concatenation with an empty string. Only the
                    // SNS uid is sent to the server; the token is used only for the null check
                    // above.
                    ApiClient.getInstance().loginBySns("" + AppConfig.gameId, ypSnsType, snsUid,
                            new ResponseListener() {
                                // All handling of the server reply, including navigation, is
                                // posted with runOnUiThread rather than run in the response
                                // callback.
                                @Override
                                public void onResponse(final ResponseObject responseObject) {

                                    // run on ui thread
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (responseObject.isSuccess()) {
                                                LoginChecker.handleLoginResponse(activity, responseObject, ypSnsType, snsUid,
                                                        listener);
                                            } else {
                                                // A failed server login with a known SNS id and type
                                                // leads to registration: the SNS profile is fetched
                                                // to prefill the registration screen.
                                                if (snsUid != null && ypSnsType != null) {

                                                    KTSNS.requestUserInfo(activity, ypSnsType, new KTPluginExecutor.Callback() {
                                                        @Override
                                                        public void onExecutionSuccess(final Object obj) {

                                                            // The plugin's result is handled on the UI thread,
                                                            // and obj is cast to KTSNSUser, so the plugin must
                                                            // deliver that type.
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (parentPage instanceof BasePage2) {
                                                                        SnsRegisterPage page = new SnsRegisterPage((KTSNSUser) obj, listener);
                                                                        ((BasePage2) parentPage).goNextPage(page);
                                                                    } else if (parentPage instanceof BaseTitleBarController) {
                                                                        // On this path settings must be non-null, because
                                                                        // settings.useTitleBar is read.
                                                                        SnsRegisterController controller = new SnsRegisterController(activity,
                                                                                (KTSNSUser) obj, listener, settings,
                                                                                settings.useTitleBar);
                                                                        ((BaseTitleBarController) parentPage).pushController(activity,
                                                                                controller);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onExecutionFailure(KTPluginError obj) {
                                                            // The logged code is the server response's error
                                                            // code, not the plugin error.
                                                            KTLog.e("YpLoginDeal",
                                                                    "userSnsLogin.requestUserInfoForUser failed, errorCode = "
                                                                            + responseObject.getErrorCode());

                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Without a readable profile, the registration
                                                                    // screen still opens with a user holding only the
                                                                    // SNS id and type.
                                                                    KTSNSUser user = new KTSNSUser();
                                                                    user.setUserId(snsUid);
                                                                    user.setSnsType(ypSnsType);
                                                                    if (parentPage instanceof BasePage2) {
                                                                        SnsRegisterPage page = new SnsRegisterPage(user, listener);
                                                                        ((BasePage2) parentPage).goNextPage(page);
                                                                    } else if (parentPage instanceof BaseTitleBarController) {
                                                                        SnsRegisterController controller = new SnsRegisterController(activity,
                                                                                user, listener, settings, settings.useTitleBar);
                                                                        ((BaseTitleBarController) parentPage).pushController(activity,
                                                                                controller);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    // finish login.
                                                    KTLog.d("YpLoginDeal", "sns login request failed");
                                                    // Reached when snsUid or ypSnsType is null; the
                                                    // server's error code and message are passed
                                                    // through.
                                                    if (listener != null) {
                                                        listener.onStringResult(false, responseObject.getErrorCode(),
                                                                responseObject.getMessage());
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    // finish login.
                    KTLog.d("YpLoginDeal", "sns login auth failed");
                    // -1 is the error code because authorization produced no token and no server
                    // reply exists.
                    if (listener != null) {
                        listener.onStringResult(false, -1, "sns login auth failed");
                    }
                }
            }
        });
    }

    /**
     * Username login started from a page or controller. On success the nickname is saved to
     * CoreConfig before the shared response handling. parentPage is not read by this method.
     */
    public static void loginWithEmailPage(final Object parentPage, final Activity activity, final String nickname, final String password,
            final StringCallback listener) {
        CoreConfig.getInstance().setLoginType("type_email");
        ApiClient.getInstance().loginByUsername(nickname, password, "" + AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject responseObject) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (responseObject.isSuccess()) {
                            CoreConfig.getInstance().saveNickname(nickname);
                        } else if (responseObject.getErrorCode() == 150202) {
                        }

                        // Called for both success and failure, so listener gets a result once the
                        // server replies.
                        LoginChecker.handleLoginResponse(activity, responseObject, null, null, listener);
                    }
                });
            }
        });
    }

    /**
     * Same request and handling as loginWithEmailPage, without a parent argument.
     */
    public static void loginByEmail(final Activity activity, final String nickname, final String password,
            final StringCallback listener) {
        CoreConfig.getInstance().setLoginType("type_email");

        ApiClient.getInstance().loginByUsername(nickname, password, "" + AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject responseObject) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseObject.isSuccess()) {
                            CoreConfig.getInstance().saveNickname(nickname);
                        }
                        LoginChecker.handleLoginResponse(activity, responseObject, null, null, listener);
                    }
                });
            }
        });
    }

    /**
     * Registers a new account and treats the reply like a login reply. The successful result must
     * therefore be a UserModel, because handleLoginResponse casts it, and the new user ends up
     * stored as logged in.
     */
    public static void registerByEmail(final Activity activity, final String nickname, final String password,
            final StringCallback listener) {
        CoreConfig.getInstance().setLoginType("type_email");

        ApiClient.getInstance().registerAccount("" + AppConfig.gameId, nickname, password, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject responseObject) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseObject.isSuccess()) {
                            CoreConfig.getInstance().saveNickname(nickname);
                        }
                        LoginChecker.handleLoginResponse(activity, responseObject, null, null, listener);
                    }
                });
            }
        });
    }

    /**
     * Binds an SNS identity on the server and logs in with it. The SNS type and id go to
     * handleLoginResponse so that a blank-nickname account can be completed from that SNS profile.
     */
    public static void loginBySnsAccount(final Activity activity, final String snsType, final String snsUserId,
            final StringCallback listener) {

        CoreConfig.getInstance().setLoginType("type_sns");
        ApiClient.getInstance().bindSnsUser(snsType, snsUserId, "" + AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject responseObject) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Response handling runs first, so listener hears of a failure before the
                        // error message is toasted.
                        LoginChecker.handleLoginResponse(activity, responseObject, snsType, snsUserId, listener);
                        if (!responseObject.isSuccess()) {
                            ToastHelper.showToast(activity, responseObject.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Device login records the login type as type_email. listener is reached only on success
     * through handleLoginResponse; on failure only a toast with the server message shows.
     */
    public static void loginByDevice(final Activity activity, final String deviceId, final StringCallback listener) {
        CoreConfig.getInstance().setLoginType("type_email");

        ApiClient.getInstance().loginByDevice(deviceId, "" + AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject responseObject) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseObject.isSuccess()) {
                            LoginChecker.handleLoginResponse(activity, responseObject, null, null, listener);
                        } else {
                            ToastHelper.showToast(activity, responseObject.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same shape as loginByDevice, but binds a channel user id; the login type is also recorded as
     * type_email.
     */
    public static void loginByChannel(final Activity activity, final String channelId, final String channelUserId,
            final StringCallback listener) {
        CoreConfig.getInstance().setLoginType("type_email");

        ApiClient.getInstance().bindChannelUser(channelId, channelUserId, "" + AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject responseObject) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseObject.isSuccess()) {
                            LoginChecker.handleLoginResponse(activity, responseObject, null, null, listener);
                        } else {
                            ToastHelper.showToast(activity, responseObject.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * On success the result must be a UserModel. A user with a non-blank nickname finishes login
     * at once. A null or blank one, for example "  ", which trims to length 0, first goes through
     * updateSnsProfile. On failure the server's error code and message are passed to callback.
     */
    public static void handleLoginResponse(Activity activity, ResponseObject responseObject, final String ypSnsType, final String snsId,
            final StringCallback callback) {

        if (responseObject.isSuccess()) {
            final UserModel user = (UserModel) responseObject.getResult();
            // The SNS type is null for the email, device and channel logins, which pass null here.
            user.setSnsType(ypSnsType);
            String nickName = user.nickname;
            boolean valid = true;
            if (nickName == null || nickName.trim().length() == 0) {
                valid = false;
            }

            if (valid) {
                // login ok
                KTLog.d("YpLoginDeal", "login success");

                // These settings are switched on for each login that ends here, and the selected
                // SNS type becomes this login's type, which is null for non-SNS logins.
                CommunitySettings.getInstance().setAlwaysSendToSns(true);
                CommunitySettings.getInstance().setAlwaysSendMessage(true);
                CommunitySettings.getInstance().setSendToSnsSelectedType(ypSnsType);

                // login to us
                UserManager.getInstance().updateUser(user);
                //触发登录事件
                KTUser ktUser = user.toKTUser();
                // UserManager is updated before CoreConfig receives the KTUser form of the same
                // user.
                CoreConfig.getInstance().setUser(ktUser);
                // end login to us
                if (callback != null) {
                    // -1 is passed as the error code on success.
                    callback.onStringResult(true, -1, responseObject.getMessage());
                }
                // Returning here keeps a valid user out of the profile completion below.
                return;
            }

            // try to complete profile
            updateSnsProfile(activity, user, ypSnsType, snsId, new ResultCallback() {
                // The callback gets only the profile update's outcome, with error code -1 and a
                // fixed message. On this path CoreConfig.setUser is not called, and UserManager is
                // updated only if the update succeeds.
                @Override
                public void onResult(boolean isSuccess, int errorCode, Object paramObject) {
                    // finish login.
                    if (callback != null) {
                        callback.onStringResult(isSuccess, -1, "unknow error");
                    }
                }
            });
        } else {
            // finish login.
            KTLog.d("YpLoginDeal", "login request failed");
            if (callback != null) {
                callback.onStringResult(false, responseObject.getErrorCode(), responseObject.getMessage());
            }
        }
    }

    /**
     * Shows the host's loading indicator, marks the app as authorizing, then calls the SNS
     * plugin's authorize. Both outcomes clear the flag and hide the indicator on the UI thread.
     * listener is called only on success with a non-null user id; a missing id or a plugin failure
     * ends with a toast and no listener call.
     */
    public static void authorizeSns(final Object parentPage, final Activity mActivity, final String ypSnsType, final StringPairListener listener) {
        // show authorize..
        if (parentPage instanceof BasePage2) {
            ((BasePage2) parentPage).showLoading();
        } else if (parentPage instanceof BaseTitleBarController) {
            ((BaseTitleBarController) parentPage).showLoading();
        }

        // Set before the plugin call and cleared at the start of each plugin callback, before work
        // is posted to the UI thread.
        AppContext.setAuthorizing(true);
        KTSNS.authorize(mActivity, ypSnsType, new KTPluginExecutor.Callback() {
            @Override
            public void onExecutionSuccess(final Object obj) {
                AppContext.setAuthorizing(false);
                KTLog.d("YpLoginDeal", "showSnsAuthPage Success");
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (parentPage instanceof BasePage2) {
                            ((BasePage2) parentPage).hideLoading();
                        } else if (parentPage instanceof BaseTitleBarController) {
                            ((BaseTitleBarController) parentPage).hideLoading();
                        }

                        // obj must be a KTSNSAccount; a null user id stops the flow with a toast.
                        KTSNSAccount response = (KTSNSAccount) obj;
                        if (response.getUserId() == null) {
                            ToastHelper.showToast(mActivity, mActivity.getString(AppResources.StringIds.snsUserIdMissing));
                            return;
                        }

                        // The access token may be null; loginWithSns checks it.
                        listener.onResult(response.getUserId(), response.getAccessToken());
                    }
                });
            }

            @Override
            public void onExecutionFailure(final KTPluginError obj) {
                AppContext.setAuthorizing(false);
                KTLog.e("YpLoginDeal", "showSnsAuthPage failed, errorCode = " + obj);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (parentPage instanceof BasePage2) {
                            ((BasePage2) parentPage).hideLoading();
                        } else if (parentPage instanceof BaseTitleBarController) {
                            ((BaseTitleBarController) parentPage).hideLoading();
                        }

                        String tip = null;
                        // Each listed plugin error code picks its own message. Case 11001 formats
                        // the SNS's localized name into a template. Unlisted codes get the generic
                        // auth-failed text.
                        switch (obj.code) {
                            case 11001: {
                                String s = mActivity.getString(AppResources.StringIds.snsAuthFailedFormat);
                                Toast.makeText(mActivity, String.format(s, KTSNS.localizedName(mActivity, ypSnsType, null)),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 11005: {
                                tip = mActivity.getString(AppResources.StringIds.snsAuthFailed);
                                Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 11008: {
                                tip = mActivity.getString(AppResources.StringIds.snsAuthRecoveryTip);
                                // This case shows the plugin error's recoverySuggestion text.
                                Toast.makeText(mActivity, obj.recoverySuggestion, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 11009: {
                                tip = mActivity.getString(AppResources.StringIds.snsAuthErrorTip);
                                Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            default: {
                                tip = mActivity.getString(AppResources.StringIds.snsAuthFailed);
                                Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Completes an account from SNS data. It reads the SNS profile and avatar, then sends
     * head_url, gender, nickname and the SNS id to updateUserInfo with the user's token, and
     * stores the returned user. listener gets false with code 0 if the profile can't be read;
     * otherwise it gets the request's success.
     */
    public static void updateSnsProfile(final Activity activity, final UserModel user, final String snsType, String snsId,
            final ResultCallback listener) {

        readSnsUserInfo(activity, snsType, snsId, new SnsUserCallback() {

            @Override
            public void onSnsUserReady(KTSNSUser snsUser, Bitmap head) {

                // the sns user info could not be read
                if (snsUser == null) {
                    if (listener != null) {
                        listener.onResult(false, 0, null);
                    }
                    return;
                }

                // LinkedHashMap keeps the parameters in insertion order.
                LinkedHashMap<String, Object> updateParams = new LinkedHashMap<String, Object>();
                if (head != null) {
                    // The avatar is added as JPEG data only when a bitmap was delivered.
                    updateParams.put("head_url", BitmapUtil.bitmapToJpeg(head)); // upload head
                }
                updateParams.put("gender", snsUser.getGender());
                updateParams.put("nickname", snsUser.getScreenName());
                // The SNS type string itself is used as the parameter name for the SNS id.
                updateParams.put(snsType, snsId);

                // show loading dialog
                final LoadingDialog dialog = new LoadingDialog();
                // Attached before the request and dismissed on the UI thread when the reply
                // arrives, whether or not it succeeded.
                dialog.attachToRoot();

                // send request...
                ApiClient.getInstance().updateUserInfo(updateParams, user.userToken, new ResponseListener() {

                    @Override
                    public void onResponse(final ResponseObject responseObject) {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // hide loading dialog
                                dialog.dismiss();

                                if (responseObject.isSuccess()) {
                                    UserModel newUserModel = (UserModel) responseObject.getResult();
                                    // The token of the logged-in model is copied onto the returned
                                    // model before it replaces the stored user.
                                    newUserModel.userToken = user.userToken;
                                    UserManager.getInstance().updateUser(newUserModel);
                                    KTLog.d("YpLoginDeal", "login success");
                                } else {
                                    KTLog.e("YpLoginDeal",
                                            "updateYopingUserFromSns failed, errorCode = " + responseObject.getErrorCode());
                                }

                                // finish login.
                                if (listener != null) {
                                    // 0 is passed as the error code whether or not the update
                                    // succeeded.
                                    listener.onResult(responseObject.isSuccess(), 0, null);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows a loading dialog, asks the SNS plugin for the profile, and then loads its avatar
     * through a one-off ImageCache. The callback runs once the image load reports onLoaded, or
     * with two nulls when the profile request fails. The snsUid argument is not read.
     */
    public static void readSnsUserInfo(final Activity activity, final String yoSnsType, String snsUid, final SnsUserCallback listener) {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.attachToRoot();
        KTSNS.requestUserInfo(activity, yoSnsType, new KTPluginExecutor.Callback() {
            @Override
            public void onExecutionSuccess(final Object obj) {
                final KTSNSUser snsUser = (KTSNSUser) obj;
                ImageCache bitmapLoader = new ImageCache();
                // This cache serves only this one avatar and is released in onLoaded.
                bitmapLoader.setConfig(new BitmapCacheConfig(1, 1));
                bitmapLoader.load(snsUser.getAvatarUrl(), new BitmapLoadListener() {
                    @Override
                    public void onLoadStarted() {
                    }

                    // The dialog is dismissed and the cache released before the profile and image
                    // are handed to listener.
                    @Override
                    public void onLoaded(Bitmap image) {
                        // hide loading dialog
                        dialog.dismiss();
                        bitmapLoader.release();
                        if (listener != null) {
                            listener.onSnsUserReady(snsUser, image);
                        }
                    }

                });
            }

            @Override
            public void onExecutionFailure(KTPluginError obj) {
                KTLog.e("YpLoginDeal", "readySnsUserInfo failed, errorCode = " + obj);
                // hide loading dialog
                dialog.dismiss();
                // Two nulls tell updateSnsProfile that the profile could not be read.
                listener.onSnsUserReady(null, null);
            }
        });
    }

    /**
     * Callback for readSnsUserInfo; user is null when the SNS profile request failed.
     */
    interface SnsUserCallback {
        public void onSnsUserReady(KTSNSUser user, Bitmap head);
    }

}
