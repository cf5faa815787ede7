/*
 * Builds and runs the sign-in screen in one of three layouts: a relogin panel when the stored
 * state is state_game, a single quick-login button when Tools.getQuickLoginSns returns a name, or
 * otherwise a grid of SNS plugins that support the authorize action. getLayoutId and bindContent
 * make the same two checks, so the views bindContent looks up belong to the layout that was
 * inflated. onClick dispatches on the ids listed by getClickableIds. From there it starts SNS,
 * email or saved-login sign-in through LoginChecker and CoreConfig, or opens the register and
 * email-verify pages. The page registers itself with UserManager when constructed and closes once
 * onLoginChanged reports a login.
 */
package com.elmetia.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.sns.KTSNS;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.ChinaRegionHelper;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.ResultCallback;
import com.elmetia.manager.StringCallback;
import com.elmetia.manager.Changes;
import com.elmetia.manager.UserManager;
import com.elmetia.model.LoginRequest;
import com.elmetia.res.AppResources;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.LoginPromptDialog;
import com.elmetia.ui.ToastHelper;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;

public class LoginPage extends BasePage2 implements UserManager.LoginListener {

    /**
     * True when this is the entry login screen: the cancel button is hidden, the grid layout shows
     * its title tip, and back finishes the whole activity. False shows cancel, and back only
     * closes this page.
     */
    private boolean loginPage;

    /**
     * failCount and lastEmail persist across email attempts and only react to error 150202; the
     * email branch of onClick shows how they decide between a toast and the login prompt.
     */
    private int failCount = 0;
    private String lastEmail = null;

    public LoginPage(boolean loginPage) {
        super(false);
        this.loginPage = loginPage;
        // Registered as a LoginListener so UserManager can call onLoginChanged, which closes this
        // page after a login.
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        String state = CoreConfig.getState();
        // Must mirror the checks in bindContent, which casts and uses views that exist only in the
        // layout chosen here.
        if ("state_game".equals(state)) {
            return AppResources.LayoutIds.login_relogin;
        } else {
            String snsId = Tools.getQuickLoginSns();
            if (!TextUtils.isEmpty(snsId)) {
                // one-click registration
                return AppResources.LayoutIds.login_sns_quick;
            } else {
                // more sns login
                return AppResources.LayoutIds.login_sns_list;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void bindContent(View rootView) {
        Activity mActivity = getActivity();
        String state = CoreConfig.getState();
        if ("state_game".equals(state)) {
            // valid user --> recover the state of game login
            View reloginBtn = rootView
                    .findViewById(AppResources.ViewIds.relogin_button);
            TextView tvTip = (TextView) rootView
                    .findViewById(AppResources.ViewIds.relogin_tip);
            LoginRequest saveInfo = CoreConfig.getInstance().getSavedLogin();
            // Only way 2 and way 3 change the relogin views. Any other value, or no saved login,
            // leaves the layout as inflated.
            switch (saveInfo == null ? 0 : saveInfo.way) {
            case 2:
                reloginBtn.setVisibility(View.VISIBLE);
                tvTip.setText(AppResources.StringIds.relogin_channel_tip);
                break;

            case 3:
                tvTip.setText(AppResources.StringIds.relogin_unavailable_tip);
                reloginBtn.setVisibility(View.GONE);
                break;
            }

        } else {
            // one-click registration or more sns login
            String snsId = Tools.getQuickLoginSns();
            if (!TextUtils.isEmpty(snsId)) {
                // one-click registration
                ImageView ivSnsIcon = (ImageView) rootView
                        .findViewById(AppResources.ViewIds.sns_login_icon);
                TextView btnSnsLogin = (TextView) rootView
                        .findViewById(AppResources.ViewIds.sns_login_button);
                btnSnsLogin
                        .setOnTouchListener(new TouchFeedbackListener());
                // The icon is requested with the size key size_login; the name fills the
                // placeholder of the login_with_sns format string below.
                Drawable iconDrawable = KTSNS.localizedIcon(mActivity, snsId,
                        "size_login", null);
                String snsName = KTSNS.localizedName(mActivity, snsId, null);
                ivSnsIcon.setImageDrawable(iconDrawable);
                String text = BasePage2.getActivity().getString(
                        AppResources.StringIds.login_with_sns);
                text = String.format(text, snsName);
                btnSnsLogin.setText(text);

            } else {
                // more sns login
                GridView gv = (GridView)rootView.findViewById(AppResources.ViewIds.sns_grid);
                WindowManager wm = mActivity.getWindowManager();
                Display display = wm.getDefaultDisplay();
                int rotation = display.getRotation();
                boolean isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
                // Up to 4 columns when the display is rotated 90 or 270 degrees, 3 otherwise.
                int maxItemCount = isLandscape ? 4 : 3;
                
                int environment = ChinaRegionHelper.getRegion();
                // Region 0 asks for the China plugin set and any other value for the International
                // set; only plugins supporting authorize are returned, possibly null.
                ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(mActivity,
                        "authorize", environment == 0 ? "China" : 
                            "International", true);


                if( plugins != null && !plugins.isEmpty() ){
                    // ColorDrawable(0) is fully transparent, so tapping a cell draws no selector
                    // highlight.
                    gv.setSelector(new ColorDrawable(0));
                    // Columns never exceed the plugin count, so two plugins give two columns
                    // rather than a row with an empty cell.
                    int itemCount = Math.min(plugins.size(), maxItemCount);
                    gv.setNumColumns(itemCount);
                    //horizontal spacing
                    int itemWidth = mActivity.getResources().getDimensionPixelSize(AppResources.DimenIds.sns_item_width);
                    // This spacing is never set on the grid; it only feeds the grid width computed
                    // below. With itemWidth 60 px it is 40 in portrait (60 × 2 / 3) and 30 in
                    // landscape (60 / 2).
                    int horizontalSpacing = isLandscape ? itemWidth / 2 : itemWidth * 2 / 3;
                    
                    //padding between line
                    int verticalSpacing = isLandscape ? itemWidth / 6 : itemWidth / 4;
                    // Portrait gives 60 / 4 = 15 px, landscape 60 / 6 = 10 px; the same value also
                    // pads the grid's parent above and below.
                    gv.setVerticalSpacing(verticalSpacing);
                    ViewGroup container = (ViewGroup)gv.getParent();
                    container.setPadding(0, verticalSpacing, 0, verticalSpacing);
                    
                    
                    
                    //set width of grid
                    itemWidth = itemCount > 1 ? (horizontalSpacing + itemWidth) * itemCount - horizontalSpacing: horizontalSpacing + itemWidth;
                    // itemWidth now holds the grid width: n cells plus n − 1 gaps, e.g. portrait
                    // with 3 plugins gives (40 + 60) × 3 − 40 = 260 px. A single plugin still gets
                    // one gap: 40 + 60 = 100 px. The grid is then centered in its parent.
                    LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    glp.gravity = Gravity.CENTER;
                    gv.setLayoutParams(glp);
                    
                    
                    SnsAdapter adapter = new SnsAdapter(mActivity, plugins);
                    gv.setAdapter(adapter);
                }else{
                    // With no plugin available the whole SNS area is hidden instead of showing an
                    // empty grid.
                    rootView.findViewById(AppResources.ViewIds.sns_login_area).setVisibility(View.GONE);
                }

                View tipBtn = rootView.findViewById(AppResources.ViewIds.login_title);
                if (loginPage) {
                    tipBtn.setVisibility(View.VISIBLE);
                } else {
                    tipBtn.setVisibility(View.GONE);
                }
            }
        }

        View cancelButton = rootView.findViewById(AppResources.ViewIds.login_cancel);
        // Only some layouts contain a cancel button or an email field, hence the null checks here
        // and below.
        if(cancelButton != null){
            if (loginPage) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }

        // if login by email, auto fill email name if has
        EditText emailInputEt = (EditText) rootView.findViewById(AppResources.ViewIds.email_input);
        if (emailInputEt != null) {
            // Prefills the last saved user name; the field keeps its inflated content when none is
            // saved.
            String userName = CoreConfig.getInstance().getSavedUserName();
            if (!TextUtils.isEmpty(userName)) {
                emailInputEt.setText(userName);
            }
        }
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();

        // A pending user change left for this page starts an SNS login with its snsType each time
        // the page is displayed; a plain login or logout change carries no snsType and is handled
        // as onLoginChanged.
        Changes changes = UserManager.getInstance()
                .consumeChanges(this);
        if (changes != null && changes.payload != null) {
            loginWithSns((String) changes.payload);

        } else if (changes != null) {
            onLoginChanged(changes.hasNews);
        }

    }

    /**
     * login with sns
     * 
     * @param snsType
     *            the sns plugin name
     */
    private void loginWithSns(String snsType) {
        final Activity mActivity = getActivity();

        if (mActivity.getCurrentFocus() != null) {

        }

        // On success it shows a toast, notifies listeners of a default change, marks the app
        // logged in, and saves the current user together with snsType. Every failure ends in a
        // single toast.
        LoginChecker.loginWithSns(LoginPage.this, mActivity, snsType, new StringCallback() {

            @Override
            public void onStringResult(boolean isSuccess, int errorCode, String errorDescription) {
                if (isSuccess) {
                    String text = mActivity.getString(AppResources.StringIds.login_success);
                    ToastHelper.showToast(mActivity, text);
                    ChangeNotifier.getInstance().notifyDefaultChange();

                    CoreConfig.onLoggedIn(mActivity);
                    CoreConfig.getInstance().saveLogin(UserManager.getInstance().getCurrentUser(), snsType);
                } else {
                    String text;
                    // 150204 shows login_cancelled and 10101 shows temp_account_error; any other
                    // code is turned into text by ErrorMessages from the code and description.
                    if (errorCode == 150204) {
                        text = mActivity.getString(AppResources.StringIds.login_cancelled);
                    } else if (errorCode == 10101) {
                        text = mActivity.getString(AppResources.StringIds.temp_account_error);
                    } else {
                        text = ErrorMessages.getMessage(errorCode, errorDescription);
                    }
                    ToastHelper.showToast(mActivity, text);
                }

            }
        },null);

    }

    /**
     * Shows one toast for the first rule broken and returns false. Rules are checked in order:
     * empty account, empty password, then a password whose Tools.getTextLength lies outside 6 to
     * 18 inclusive. A length of 5 fails, while 6 and 18 pass. Both empty cases use the same
     * account_password_empty text.
     */
    private boolean validateInput(String account, String password) {
        boolean result = true;
        Activity mActivity = BasePage2.getActivity();
        String text;
        if (account == null || account.length() < 1) {
            text = mActivity.getString(AppResources.StringIds.account_password_empty);
            ToastHelper.showToast(mActivity, text);
            result = false;
        } else if (password == null || password.length() < 1) {
            text = mActivity.getString(AppResources.StringIds.account_password_empty);
            ToastHelper.showToast(mActivity, text);
            result = false;
        } else if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
            String temp = mActivity.getString(AppResources.StringIds.password_length_hint);
            text = String.format(temp, 6, 18);
            ToastHelper.showToast(mActivity, text);
            result = false;
        }
        return result;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    /**
     * Feeds the plugin list to the grid; each cell is an icon that starts loginWithSns for its own
     * plugin. Every item reports id 0.
     */
    class SnsAdapter extends BaseAdapter {

        Context context;
        ArrayList<KTPlugin> plugins;

        public SnsAdapter(Context context, ArrayList<KTPlugin> plugins) {
            this.context = context;
            this.plugins = plugins;
        }

        @Override
        public int getCount() {
            return plugins == null ? 0 : plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins == null ? null : plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is reused when given, but the icon and the click listener are rebound on
            // every call, so a recycled cell always logs in with the plugin at its current
            // position.
            final String snsType = plugins.get(position).getName(context);
            View v = convertView;
            if (v == null) {
                v = ((Activity) context).getLayoutInflater()
                        .inflate(AppResources.LayoutIds.sns_grid_item, null);
            }
            ImageView iv = (ImageView) v.findViewById(AppResources.ViewIds.sns_item_icon);
            Drawable drawable = KTSNS.localizedIcon(context, snsType, "medium", null);
            iv.setImageDrawable(drawable);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   loginWithSns(snsType);

                }
            });

            return v;
        }

    }

    @Override
    public boolean onLoginChanged(boolean loggedIn) {
        // Only a login closes the page; a logout leaves it open. False is returned in both cases.
        if (loggedIn) {
            close();
        }
        return false;
    }

    @Override
    protected void loadData() {
        
    }

    @Override
    public void onBackPressed() {
        if (loginPage) {
            ActivityHelper.finishActivity();
        } else {
            close();
        }
    }

    @Override
    public int[] getClickableIds() {
        return new int[] { AppResources.ViewIds.sns_login_button,
                AppResources.ViewIds.login_cancel,
                AppResources.ViewIds.registerButton,
                AppResources.ViewIds.email_login_button,
                AppResources.ViewIds.forgot_password_button,
                AppResources.ViewIds.relogin_button,

        };
    }

    @Override
    public void onClick(View view) {
        
        int id = view.getId();
        
        
        // Uses the same quick-login plugin name that getLayoutId checked when it chose this
        // layout.
        if ( id == AppResources.ViewIds.sns_login_button) {
            loginWithSns(Tools.getQuickLoginSns());
        } else if (id == AppResources.ViewIds.login_cancel) {
            close();
        } else if (id ==  AppResources.ViewIds.registerButton) {
            // The register page reports back here; on success listeners are notified and this
            // login page closes as well.
            RegisterPage rp = new RegisterPage(true, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object otherObject) {
                    if (success) {
                        ChangeNotifier.getInstance().notifyDefaultChange();
                        close();
                    }
                }
            });
            goNextPage(rp);
        } else if (id == AppResources.ViewIds.email_login_button) {
            final Activity mActivity = getActivity();

            View rootView = getPageView();
            EditText emailInputEt = (EditText) rootView
                    .findViewById(AppResources.ViewIds.email_input);
            final String email = emailInputEt.getEditableText().toString();
            EditText passwordInputEt = (EditText) rootView
                    .findViewById(AppResources.ViewIds.password_input);
            final String pass = passwordInputEt.getEditableText().toString();

            // Nothing is sent when validateInput rejects the fields, and the loading indicator
            // appears only for a request actually made.
            if (validateInput(email, pass)) {
                showLoading();
                LoginChecker.loginWithEmailPage(LoginPage.this, mActivity, email, pass,
                        new StringCallback() {
                            @Override
                            public void onStringResult(boolean isSuccess, int errorCode,
                                    String errorDescription) {
                                // hideLoading runs before branching, so every outcome clears the
                                // indicator.
                                hideLoading();
                                if (isSuccess) {
                                    String text = mActivity.getString(AppResources.StringIds.login_success);
                                    ToastHelper.showToast(mActivity, text);
                                    CoreConfig.onLoggedIn(mActivity);
                                    CoreConfig.getInstance().saveLogin(UserManager.getInstance().getCurrentUser(),
                                            "emal");
                                } else {
                                    String text;
                                    if (errorCode == 10101) {

                                        text = mActivity.getString(AppResources.StringIds.temp_account_error);
                                    } else {
                                        text = ErrorMessages.getMessage(errorCode, errorDescription);
                                    }

                                    // show a popup for account creation
                                    // assistance if password incorrect
                                    // twice
                                    if (errorCode == 150202) {
                                        // failCount rises on every 150202 whatever the email, and
                                        // is reset only when the prompt appears. Example: a
                                        // failure with A gives count 1, sets lastEmail to A and
                                        // shows a toast; a second failure with A gives count 2,
                                        // shows the prompt and resets to 0. Switching emails
                                        // updates lastEmail but keeps the count, so A, then B,
                                        // then B prompts on the third failure.
                                        failCount++;
                                        if (email.equals(lastEmail)) {
                                            if (failCount >= 2) {
                                                LoginPromptDialog.showLoginPrompt(mActivity,
                                                        LoginPage.this, null);
                                                failCount = 0;
                                            } else {
                                                ToastHelper.showToast(mActivity, text);
                                            }
                                        } else {
                                            lastEmail = email;
                                            ToastHelper.showToast(mActivity, text);
                                        }

                                    } else {// show error toast
                                        ToastHelper.showToast(mActivity, text);
                                    }
                                }

                            }
                        });
            }
        } else if (id == AppResources.ViewIds.forgot_password_button) {
            EmailVerifyPage fp = new EmailVerifyPage(true);
            goNextPage(fp);
        } else if (id == AppResources.ViewIds.relogin_button) {
            final Activity mActivity = getActivity();
            // Way 0 replays the saved user name and password, way 1 the SNS type and uid, and way
            // 2 the channel id and channel user id; other values do nothing. With no saved login a
            // short toast says so.
            LoginRequest saveInfo = CoreConfig.getInstance().getSavedLogin();
            if (saveInfo != null) {
                switch (saveInfo.way) {
                case 0:
                    LoginChecker.loginByEmail(mActivity, saveInfo.userName,
                            saveInfo.password, new StringCallback() {

                                @Override
                                public void onStringResult(boolean isSuccess, int errorCode,
                                        String errorDescription) {
                                }
                            });
                    break;

                case 1:
                    CoreConfig.getInstance().loginWithSns(saveInfo.snsType, saveInfo.snsUid);
                    break;
                case 2:

                    CoreConfig.getInstance().loginWithChannel( saveInfo.channelId,
                            saveInfo.channelUserId);

                    break;
                }
            } else {
                Toast.makeText(mActivity, mActivity.getString(AppResources.StringIds.no_saved_login), Toast.LENGTH_SHORT).show();
            }

        }
        
    }

}
