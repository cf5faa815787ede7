/*
 * Shows and edits the signed-in user's profile settings: nickname, gender, password and email
 * status, avatar, an always-send-message checkbox, logout and a link to the privacy policy.
 * bindProfile fills the views from the user read from UserManager in onInitialize. It runs again
 * through onChange whenever ChangeNotifier reports a change, and the payload carries an avatar
 * bitmap when the photo changed. Edits either open EditUserProfilePage sub-pages or call
 * ApiClient.modifyProfile. Each response is ignored once the page is closed; otherwise it is
 * handled on the UI thread, where success updates UserManager's current user and notifies change
 * listeners. Changes that arrive while the page is hidden are consumed in onDisplayed, and a
 * logout reported there hides the page.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.DateUtil;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallbackHolder;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.ChangeNotifier.ChangeListener;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.UserManager;
import com.elmetia.manager.UserManager.LoginListener;
import com.elmetia.manager.Changes;
import com.elmetia.manager.CommunitySettings;
import com.elmetia.model.AppConfig;
import com.elmetia.model.ContentModel;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ChoicePopup;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.ConfirmDialogHelper;
import com.elmetia.ui.ToastHelper;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Date;
import java.util.HashMap;

/**
 * Profile settings page
 */
public class ProfileSettingsPage extends BasePage2
        implements CompoundButton.OnCheckedChangeListener, ChangeListener, LoginListener {
    /**
     * Current user, read by every bind and click handler; set in onInitialize and set to null in
     * releaseViews.
     */
    private UserModel user;
    /**
     * The view passed to the first bindProfile call, kept so that onChange, which gets no view,
     * can rebind the same layout.
     */
    private View      rootView;
    private final static String TAG = "YpSettingsPage";

    /**
     * Registers with both notifiers right away, so changes made while this page is hidden are
     * queued for onDisplayed. Both registrations are undone in onBeforeClose.
     */
    public ProfileSettingsPage(boolean isSubPage) {
        super(isSubPage);
        ChangeNotifier.getInstance().addListener(this);
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected void onInitialize() {
        // Read once here; bindProfile reads this field, so an edit that must show on the page
        // updates it as well as UserManager's current user, as updateGender does.
        user = UserManager.getInstance().getCurrentUser();
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.profile_settings;
    }

    @Override
    protected void bindContent(View view) {
        // Binding is skipped once the page is closed; the first bind passes firstTime true so the
        // avatar is loaded from its URL.
        if (!isClosed()) {
            bindProfile(view, true, null);
        }
    }

    /**
     * With firstTime true it resets the avatar to the default and loads headUrl at 60x60;
     * otherwise it only swaps in the "avatar" bitmap from changes, if there is one. Click and
     * touch listeners are set again on each call.
     */
    @SuppressWarnings("unchecked")
    private void bindProfile(View view, boolean firstTime, HashMap<String, Object> changes) {
        // Only the first view is kept; later calls from onChange pass rootView itself.
        if (rootView == null) {
            rootView = view;
        }
        View logout = view.findViewById(AppResources.ViewIds.logout_button);
        // The logout button is hidden only when CoreConfig reports the "state_game" state;
        // otherwise its visibility is left as the layout sets it.
        if ("state_game".equals(CoreConfig.getState())) {
            logout.setVisibility(View.GONE);
        }
        final Activity activity = BasePage2.getActivity();
        // nickname
        TextView tv = (TextView) view.findViewById(AppResources.ViewIds.nickname_text);
        tv.setText(user.nickname);

        // Gender code 1 shows male and 2 shows female; any other value, including the 0 that
        // updateGender can send, shows not set.
        tv = (TextView) view.findViewById(AppResources.ViewIds.gender_text);
        // gender
        if (user.gender == 1) {
            tv.setText(activity.getString(AppResources.StringIds.gender_male));
        } else if (user.gender == 2) {
            tv.setText(activity.getString(AppResources.StringIds.gender_female));
        } else {
            tv.setText(activity.getString(AppResources.StringIds.not_set));
        }
        // gender and privacy policy items
        view.findViewById(AppResources.ViewIds.gender_item).setOnClickListener(this);
        view.findViewById(AppResources.ViewIds.privacy_policy_item).setOnClickListener(this);
        view.findViewById(AppResources.ViewIds.privacy_policy_item).setOnTouchListener(new TouchFeedbackListener());

        // bind change pass button
        tv = (TextView) view.findViewById(AppResources.ViewIds.password_status_text);
        // A password value above zero counts as set, and the row then offers to change it.
        if (hasPassword()) {
            tv.setText(activity.getResources().getString(AppResources.StringIds.change_password));
        } else {
            tv.setText(activity.getResources().getString(AppResources.StringIds.not_set));
        }

        // email info
        tv = (TextView) view.findViewById(AppResources.ViewIds.email_status_text);
        LinearLayout eform = (LinearLayout) view.findViewById(AppResources.ViewIds.email_form);
        // With an email bound, the form is hidden and the status shows the address. Without one,
        // the form is shown, and the action text depends on whether Tools.getLoginAccount returns
        // an account.
        if (hasEmail()) {
            // if there's already have a email bond, show it
            tv.setText(user.email);
            eform.setVisibility(View.GONE);

            tv = (TextView) view.findViewById(AppResources.ViewIds.email_action_text);
            tv.setText(activity.getResources().getString(AppResources.StringIds.email_bound));
        } else {
            // if not, show a input form
            eform.setVisibility(View.VISIBLE);
            tv.setText(activity.getResources().getString(AppResources.StringIds.email_not_bound));

            tv = (TextView) view.findViewById(AppResources.ViewIds.email_action_text);
            if (Tools.getLoginAccount() != null) {
                tv.setText(activity.getResources().getString(AppResources.StringIds.email_bound));
            } else {
                tv.setText(activity.getResources().getString(AppResources.StringIds.bind_email));
            }

        }

        // setup profile head image
        final ImageView headImage = (ImageView) view.findViewById(AppResources.ViewIds.avatarImage);
        if (firstTime) {
            headImage.setImageResource(AppResources.DrawableIds.defaultAvatar);
            // load profile photo
            if (!TextUtils.isEmpty(user.headUrl)) {
                ImageLoaderPool.getInstance()
                        .getSmallLoader().load(DefaultImageLoader.sizedUrl(user.headUrl, 60, 60), new BitmapLoadListener() {

                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                // The load finishes asynchronously, so a bitmap that arrives after
                                // close is dropped; a failed load leaves the default image.
                                if (bitmap != null && !isClosed()) {
                                    headImage.setImageBitmap(bitmap);
                                }
                            }

                        });
            }
        } else if (changes != null) {
            // just update the head image show
            Bitmap bmp = (Bitmap) changes.get("avatar");
            // A payload without an "avatar" entry leaves the current image as it is.
            if (bmp != null) {
                headImage.setImageBitmap(bmp);
            }
        }

        // setup always send message check box
        CheckBox cbx = (CheckBox) view.findViewById(AppResources.ViewIds.always_send_checkbox);
        // The listener is attached before setChecked. If the stored value differs from the box's
        // current state, onCheckedChanged fires and writes that same value back through
        // updateAlwaysSendMessage.
        cbx.setOnCheckedChangeListener(this);
        cbx.setChecked(CommunitySettings.getInstance().isAlwaysSendMessage());

        View item = view.findViewById(AppResources.ViewIds.avatar_item);
        View pass = view.findViewById(AppResources.ViewIds.password_item);
        View email = view.findViewById(AppResources.ViewIds.email_item);
        item.setOnTouchListener(new TouchFeedbackListener());
        pass.setOnTouchListener(new TouchFeedbackListener());
        email.setOnTouchListener(new TouchFeedbackListener());
    }

    @Override
    protected void loadData() {
        // do nothing
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        // Changes that both notifiers queued while the page was hidden are applied in order: login
        // state first, so a logout can hide the page, and then profile changes rebind the views.
        Changes changes = UserManager.getInstance().consumeChanges(this);
        if (changes != null) {
            onLoginChanged(changes.hasNews);
        }
        changes = ChangeNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onChange(changes);
        }
    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
        user = null;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    @Override
    protected void onViewCreated(Activity activity, View content) {
        // init titlebar info
        activity = BasePage2.getActivity();
        TitleBarInfo bar = getTitleBarInfo();
        bar.title = activity.getString(AppResources.StringIds.settings_title);
        setTitleBarInfo(bar);
    }

    private boolean hasEmail() {
        // A null or empty email counts as not bound.
        return !TextUtils.isEmpty(user.email);
    }

    private boolean hasPassword() {
        return user.password > 0;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // Closing this page sets the flag on UserProfilePage before the notifiers are unregistered.
        // A failed unregister is only logged, so the close still goes ahead.
        UserProfilePage.ownProfileReady = true;
        try {
            ChangeNotifier.getInstance().unregister(this);
            UserManager.getInstance().removeListener(this);
        } catch (Exception e) {
            KTLog.e(TAG, "onPageClosed failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onChange(Changes what) {
        // The payload is cast to a String-keyed map; a null Changes gives a null payload, which
        // bindProfile treats as no avatar update.
        HashMap<String, Object> payload = what != null ? (HashMap<String, Object>) what.payload : null;
        // Uses the stored rootView, since no view is passed in; returns false in every case.
        bindProfile(rootView, false, payload);
        return false;
    }

    @Override
    public boolean onLoginChanged(boolean login) {
        // Only a logout hides the whole page view and returns true; a login leaves the page as it
        // is and returns false.
        if (!login) {
            getPageView().setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public int[] getClickableIds() {
        // onClick branches on these ids; gender_item and privacy_policy_item get their click
        // listeners in bindProfile instead.
        return new int[] { AppResources.ViewIds.always_send_item, AppResources.ViewIds.nickname_item,
                AppResources.ViewIds.avatar_item, AppResources.ViewIds.password_item, AppResources.ViewIds.email_item,
                AppResources.ViewIds.logout_button, AppResources.ViewIds.gender_text };
    }

    /**
     * Sends a copy of user with the new gender and with headUrl set to null. The page's user and
     * UserManager's current user change only after the server reports success. The loading
     * indicator shown here is hidden on the UI thread when a response arrives while the page is
     * open, or when authentication is reported invalid.
     */
    private void updateGender(final int gender) {
        final Activity activity = getActivity();
        showLoading();
        UserModel um = user.copy();
        um.headUrl = null;
        um.gender = gender;
        AuthCheckListener listener = new AuthCheckListener(this, new ResponseListener() {
            @Override
            public void onResponse(ResponseObject result) {
                // Responses that come after close are ignored; otherwise handling moves to the UI
                // thread, because it touches views and shows toasts.
                if (!isClosed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (result.isSuccess()) {
                                user.gender = gender;
                                UserModel model = UserManager.getInstance().getCurrentUser();
                                model.gender = gender;
                                UserManager.getInstance().setCurrentUser(model);
                                // Tells change listeners to refresh after the current user has
                                // been saved with the new gender.
                                ChangeNotifier.getInstance().notifyDefaultChange();
                                ToastHelper.showToast(activity,
                                        activity.getString(AppResources.StringIds.profile_update_success));
                            } else {
                                KTLog.e(TAG, "setEvent.netUserAccountModifyprofile failed, errorCode = "
                                        + result.getErrorCode());
                                String msg = null;
                                int errorCode = result.getErrorCode();
                                // Error codes 150104 and 150101 reset the user through
                                // updateUser(null) and set no message.
                                if (errorCode == 150104
                                        || errorCode == 150101) {
                                    UserManager.getInstance().updateUser(null);
                                } else if (errorCode == 150105) {
                                    // For 150105 the message is either "0", shown as a locked
                                    // profile, or a count of seconds multiplied by 1000 into the
                                    // milliseconds Date expects, e.g. "90" becomes new
                                    // Date(90000), which is then formatted into the change-after
                                    // text.
                                    if ("0".equals(result.getMessage())) {
                                        msg = activity.getString(AppResources.StringIds.profile_change_locked);
                                    } else {
                                        Date date = new Date(Long.parseLong(result.getMessage()) * 1000);
                                        msg = String.format(activity.getString(AppResources.StringIds.profile_change_after),
                                                DateUtil.formatDate(activity, date));
                                    }
                                } else {
                                    // Any other code takes its toast text from ErrorMessages.
                                    msg = ErrorMessages.getMessage(result);
                                }
                                ToastHelper.showToast(activity, msg);
                            }
                        }
                    });
                }
            }
        }) {
            @Override
            public void onAuthInvalid() {
                hideLoading();
            }
        };
        // The game id is passed as a string; the avatar upload passes JPEG bytes in the fourth
        // argument where this call passes null.
        ApiClient.getInstance().modifyProfile("" + AppConfig.gameId, um, null, null, listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        final Activity activity = getActivity();
        if (id == AppResources.ViewIds.avatar_item) {
            Intent intent = new Intent();
            intent.setClass(activity, GetPhotoActivity.class);
            intent.putExtra("need_crop", true);
            // The photo callback is stored in the static PhotoCallbackHolder before
            // GetPhotoActivity starts, replacing any callback set earlier; the need_crop extra is
            // set to true.
            PhotoCallbackHolder.callback = new PhotoCallback() {
                @Override
                public void onPhoto(final Bitmap portrait, String path) {
                    // A null portrait sends nothing; otherwise the bitmap is encoded as JPEG and
                    // sent with an unchanged copy of user.
                    if (portrait != null) {
                        UserModel um = user.copy();
                        AuthCheckListener listener = new AuthCheckListener(ProfileSettingsPage.this,
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(final ResponseObject result) {
                                        if (!isClosed()) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result.isSuccess()) {
                                                        // On success, only the headUrl returned by the
                                                        // server is copied into UserManager's current user;
                                                        // the page's own user field keeps its old headUrl.
                                                        UserModel resultUser = (UserModel) result.getResult();
                                                        UserModel model = UserManager.getInstance().getCurrentUser();
                                                        model.headUrl = resultUser.headUrl;
                                                        UserManager.getInstance().setCurrentUser(model);

                                                        // The picked bitmap itself is broadcast under the
                                                        // "avatar" key, which bindProfile reads on the next
                                                        // rebind to show it without reloading from the URL.
                                                        Changes changes = new Changes();
                                                        HashMap<String, Object> bmp = new HashMap<String, Object>();
                                                        bmp.put("avatar", portrait);
                                                        changes.payload = bmp;
                                                        ChangeNotifier.getInstance().notifyChange(changes);
                                                        ToastHelper.showToast(activity,
                                                                activity.getString(AppResources.StringIds.profile_update_success));
                                                    } else {
                                                        KTLog.e(TAG,
                                                                "setEvent.netUserAccountModifyprofile failed, errorCode = "
                                                                        + result.getErrorCode());
                                                        String msg = null;
                                                        int errorCode = result.getErrorCode();
                                                        // Unlike updateGender, 150104 and 150101 do not
                                                        // reset the user here, and unknown codes fall back
                                                        // to the avatar upload failed text.
                                                        if (errorCode == 150104
                                                                || errorCode == 150101) {
                                                            // no local message for these error codes
                                                        } else if (errorCode == 150105) {
                                                            if ("0".equals(result.getMessage())) {
                                                                msg = activity.getString(AppResources.StringIds.profile_change_locked);
                                                            } else {
                                                                Date date = new Date(
                                                                        Long.parseLong(result.getMessage()) * 1000);
                                                                msg = String.format(
                                                                        activity.getString(AppResources.StringIds.profile_change_after),
                                                                        DateUtil.formatDate(activity, date));
                                                            }
                                                        } else {
                                                            msg = activity
                                                                    .getString(AppResources.StringIds.avatar_upload_failed);
                                                        }
                                                        // A non-empty message from ErrorMessages overrides
                                                        // whichever local text was chosen, the 150105 texts
                                                        // included.
                                                        String serverMsg = ErrorMessages.getMessage(result);
                                                        if (!TextUtils.isEmpty(serverMsg)) {
                                                            msg = serverMsg;
                                                        }
                                                        ToastHelper.showToast(activity, msg);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }) {
                            @Override
                            public void onAuthInvalid() {
                            }
                        };
                        ApiClient.getInstance().modifyProfile("" + AppConfig.gameId, um, null,
                                BitmapUtil.bitmapToJpeg(portrait), listener);
                    }
                }
            };
            activity.startActivity(intent);
        } else if (id == AppResources.ViewIds.password_item) {
            // EditUserProfilePage gets 0 when a password is set and 3 when none is; the email item
            // uses 2 and the nickname item uses 1.
            if (hasPassword()) {
                goNextPage(new EditUserProfilePage(0));
            } else {
                goNextPage(new EditUserProfilePage(3));
            }
        } else if (id == AppResources.ViewIds.email_item) {
            // With an email already bound, tapping the item does nothing.
            if (!hasEmail()) {
                goNextPage(new EditUserProfilePage(2));
            }
        } else if (id == AppResources.ViewIds.logout_button) {
            // Without a bound email, logout first shows a confirm dialog with this page as its
            // listener; with one, the user is logged out and the page closed at once.
            if (!hasEmail()) {
                ConfirmDialogHelper.showConfirmDialog(activity, ProfileSettingsPage.this, AppResources.LayoutIds.confirm_dialog,
                                AppResources.StringIds.logout_dialog_message,
                                AppResources.StringIds.logout_dialog_confirm,
                                AppResources.StringIds.logout_dialog_cancel);
            } else {
                UserManager.getInstance().logout();
                close();
            }
        } else if (id == AppResources.ViewIds.nickname_item) {
            goNextPage(new EditUserProfilePage(1));
        } else if (id == AppResources.ViewIds.gender_item) {
            showGenderDialog();
        } else if (id == AppResources.ViewIds.privacy_policy_item) {
            loadPrivacyPolicy(activity);
        }
    }

    /**
     * Shows the loading indicator and fetches the policy for the game id; on success it opens
     * PrivacyPolicyPage with the returned content, and on failure it only logs the error code. The
     * context must be an Activity, since it is cast to post work to the UI thread.
     */
    private void loadPrivacyPolicy(Context context) {
        showLoading();
        ApiClient.getInstance().getPrivacyPolicy("" + AppConfig.gameId, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject result) {
                if (!isClosed()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hidden before the branch, so both outcomes clear the indicator.
                            hideLoading();
                            if (result.isSuccess()) {
                                ContentModel page = (ContentModel) result.getResult();
                                PrivacyPolicyPage pb = new PrivacyPolicyPage(page.getContent());
                                goNextPage(pb);
                            } else {
                                KTLog.e(TAG, "setEvent.netUserAccountPrivacypolicy failed, errorCode = "
                                        + result.getErrorCode());
                            }
                        }
                    });
                }
            }
        });
    }

    private void showGenderDialog() {
        // The popup is shown only when LoginChecker.ensureLoggedIn returns true.
        if (LoginChecker.ensureLoggedIn(this)) {
            Activity activity = getActivity();
            ChoicePopup.show(activity,
                    ActivityHelper.getRootView().findViewById(AppResources.ViewIds.popup_anchor), this, false, true,
                    new ChoicePopup.OnChoiceListener() {
                        @Override
                        public void onChoice(int which, String text) {
                            // Choices 1 and 2 send an update only when they differ from the stored
                            // gender; any other choice always sends 0, even if gender is already
                            // unset.
                            if (which == 1) {
                                if (user.gender != 1) {
                                    updateGender(1);
                                }
                            } else if (which == 2) {
                                if (user.gender != 2) {
                                    updateGender(2);
                                }
                            } else {
                                updateGender(0);
                            }
                        }
                    });
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the always-send checkbox is handled; its new state is saved straight to
        // CommunitySettings with no server call.
        int btnid = buttonView.getId();
        if (btnid == AppResources.ViewIds.always_send_checkbox) {
            CommunitySettings.getInstance().updateAlwaysSendMessage(isChecked);
        }
    }
}
