/*
 * Shows a user's community profile, either the signed-in user's own profile or someone else's, and
 * lets the viewer open topic and praise lists or add and remove a friend. The constructor picks
 * the mode and registers with notifiers. bindContent either sends the viewer to login when there
 * is no user, or finds the views and calls fillProfile. fillProfile calls fetchUserProfile, whose
 * response copies server fields into the user and calls loadProfile, which fills labels, asks for
 * friend status and then calls loadPage for the game list. The static ownProfileReady flag is
 * shared by every instance.
 */
package com.elmetia.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.api.ApiClient;
import com.elmetia.callback.CompletionCallback;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.AppContext;
import com.elmetia.core.UserStatus;
import com.elmetia.core.CoreState;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.ui.DialogUtil;
import com.elmetia.listitem.GameIconItem;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.Changes;
import com.elmetia.manager.CommunitySettings;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.PageNotifier;
import com.elmetia.manager.RefreshNotifier;
import com.elmetia.manager.StatusNotifier;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.GameSummary;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.GamePagination;
import com.elmetia.response.parse.StatusFailUsersPagination;
import com.elmetia.response.parse.StoreConfigPagination;
import com.elmetia.stats.StatsReporter;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 用户详情页
 */
@SuppressLint("StringFormatMatches")
public class UserProfilePage extends BasePage implements com.elmetia.manager.PageNotifier.PageListener,
        com.elmetia.manager.StatusNotifier.StatusListener, com.elmetia.manager.RefreshNotifier.RefreshListener, com.elmetia.manager.TopicNotifier.TopicListener,
        com.elmetia.manager.ChangeNotifier.ChangeListener, com.elmetia.manager.UserManager.LoginListener {
    /**
     * Shared by all instances. It is set false when an own-profile page is built, set true once a
     * user is present or on login, and cleared on logout and when the topic or praise list is
     * opened from an own profile.
     */
    public static  boolean ownProfileReady;
    private HorizontalListView gameList;
    private ImageView avatar;
    private TextView nicknameLabel;
    private TextView locationLabel;
    private TextView signatureLabel;
    private TextView followingCountLabel;
    private TextView friendCountLabel;
    private TextView topicCountLabel;
    private TextView gameCountLabel;
    private View topicRow;
    private View praiseRow;
    private View mapRow;
    private View shareRow;
    private View likeRow;
    private View bioLayout;
    private TextView infoLabel;
    private ImageView addFriendButton;
    private ImageView messageButton;
    private TextView friendActionLabel;
    private TextView secondaryLabel;
    private TextView messageLabel;
    /**
     * Chooses the layout, which title bar is built, which notifiers are registered and removed,
     * and whether friend controls are shown.
     */
    private boolean isMyProfile;
    private UserModel user;
    private AdapterView.OnItemClickListener gameItemClickListener;
    /**
     * Set as a side effect of getLayoutId: true when the viewed user's id equals the current
     * user's id. Both title bar methods read it, so they see the value from the last getLayoutId
     * call.
     */
    private boolean isLoggedInUser;
    private ImageView genderIcon;
    /**
     * Holds the last known friend status. Its default 0 equals FRIEND_REQUEST_STATUS_NO_FRIEND, so
     * a click on the friend action before the status response arrives sends an add request.
     */
    private int friendState;

    public UserProfilePage(boolean isSubPage, UserModel user, boolean isMyProfile) {
        super(isSubPage);
        this.user = user;
        this.isMyProfile = isMyProfile;
        // An own profile listens to login, status, change, page and refresh notifiers;
        // onBeforeClose removes the same set.
        if (this.isMyProfile) {
            // The flag is reset before registering and becomes true only when a user object was
            // passed in, so a page built with a null user leaves it false.
            ownProfileReady = false;
            UserManager.getInstance().addListener(this);
            StatusNotifier.getInstance().addListener(this);
            ChangeNotifier.getInstance().addListener(this);
            PageNotifier.getInstance().addListener(this);
            RefreshNotifier.getInstance().register(this);
            if (this.user != null) {
                ownProfileReady = true;
            }
        } else {
            // Another user's profile listens only for topic changes, so onTopicChanged can rebind
            // when this user creates a topic.
            TopicNotifier.getInstance().register(this);
            if (CoreConfig.enabled && user != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("from", "others");

            }
        }
    }

    /**
     * Builds a page for another user's profile. isMyProfile is never assigned here, so it keeps
     * its default false and only the else branch runs, registering with the topic notifier.
     */
    public UserProfilePage(boolean isSubPage, UserModel user) {
        super(isSubPage);
        this.user = user;
        if (this.isMyProfile) {
            ownProfileReady = false;
            UserManager.getInstance().addListener(this);
            StatusNotifier.getInstance().addListener(this);
            ChangeNotifier.getInstance().addListener(this);
            PageNotifier.getInstance().addListener(this);
            RefreshNotifier.getInstance().register(this);
            if (this.user != null) {
                ownProfileReady = true;
            }
        } else {
            TopicNotifier.getInstance().register(this);
            if (CoreConfig.enabled && user != null) {
            }
        }
    }

    @Override
    protected void bindContent(View root) {
        // Also called again from onLoginChanged, onChange, onTopicChanged and the topic list
        // callback to redraw the page. With no user it opens a login page unless one is already on
        // top, so repeated calls do not stack login pages.
        ViewGroup layout = (ViewGroup) root.findViewById(AppResources.ViewIds.profileContent);
        if (user == null) {
            if (!PageManager.isTopPageOf(LoginPage.class)) {
                LoginPage page = new LoginPage(true);
                goNextPage(page, false);
            }
        } else {
            layout.setVisibility(View.VISIBLE);
            setupView(layout);
        }
    }

    @Override
    protected int getLayoutId() {
        // For another user's profile this reads user.getId(), so user must be non-null here. With
        // nobody signed in isLoggedInUser stays false; both paths return the same layout and
        // differ only in the flag.
        if (isMyProfile) {
            return AppResources.LayoutIds.myProfilePage;
        } else {
            // 判断资料是否是loginuser的
            String name = user.getId();
            if (UserManager.getInstance().getCurrentUser() == null) {
                isLoggedInUser = false;
                return AppResources.LayoutIds.userProfilePage;
            } else {
                String sname = UserManager.getInstance().getCurrentUser().getId();
                if (name.equals(sname)) {
                    isLoggedInUser = true;

                } else {
                    isLoggedInUser = false;
                }
                return AppResources.LayoutIds.userProfilePage;
            }
        }
    }

    /**
     * Nothing is loaded here; data arrives through fillProfile calling fetchUserProfile once the
     * views are bound.
     */
    @Override
    protected void loadData() {
        // do nothing
    }

    @SuppressLint("StringFormatMatches")
    private void fillProfile() {
        Activity activity = BasePage2.getActivity();
        // Refreshes the badges from the current status first; for another user's profile
        // onStatusChanged does nothing.
        onStatusChanged(CoreState.getInstance().getStatus());
        if (isMyProfile) {
            setupTitleBar();
            // For an own profile, the bio row that links to settings is shown only while the email
            // is empty.
            bioLayout.setVisibility(TextUtils.isEmpty(user.email) ? View.VISIBLE : View.GONE);
            praiseRow.setVisibility(View.VISIBLE);
            likeRow.setVisibility(View.INVISIBLE);

            addFriendButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            shareRow.setVisibility(View.VISIBLE);

            String genderFormat = activity.getString(AppResources.StringIds.profileInfoFormat);
            infoLabel.setText(String.format(genderFormat, activity.getString(AppResources.StringIds.profileSelf)));
            messageLabel.setText(activity.getString(AppResources.StringIds.messageSelf));
            secondaryLabel.setText(activity.getString(AppResources.StringIds.secondarySelf));

            // Both branches end with fetchUserProfile(false), so every fill also reloads the game
            // list after the profile response.
            fetchUserProfile(false);
        } else {
            setupPlainTitleBar();
            shareRow.setVisibility(View.INVISIBLE);
            bioLayout.setVisibility(View.GONE);
            praiseRow.setVisibility(View.VISIBLE);
            likeRow.setVisibility(View.INVISIBLE);

            String genderFormat = activity.getString(AppResources.StringIds.profileInfoFormat);
            infoLabel.setText(String.format(genderFormat, activity.getString(AppResources.StringIds.profileOther)));

            messageLabel.setText(activity.getString(AppResources.StringIds.messageOther));
            secondaryLabel.setText(activity.getString(AppResources.StringIds.secondaryOther));
            friendActionLabel.setVisibility(View.GONE);
            fetchUserProfile(false);
        }
        // Gender 1 and 2 pick the male and female icon; any other value leaves the icon as the
        // layout set it.
        if (user.gender == 1) {
            genderIcon.setBackgroundResource(AppResources.DrawableIds.genderMale);
        } else if (user.gender == 2) {
            genderIcon.setBackgroundResource(AppResources.DrawableIds.genderFemale);
        }
        // These run after both branches, so the share row ends hidden even for an own profile,
        // where it was just made visible.
        shareRow.setVisibility(View.GONE);
        mapRow.setVisibility(View.GONE);

    }

    private void setupView(ViewGroup layout) {
        // findViews must run first because fillProfile writes to every view field.
        findViews(layout);

        fillProfile();

    }

    @Override
    public void onDisplayed() {
        // Notifications that arrived while the page was hidden are drained here and replayed
        // through the matching callbacks. Login changes come first, so the user is updated before
        // the change rebind. The status is read directly from CoreState, not queued.
        super.onDisplayed();
        Changes changes = UserManager.getInstance().consumeChanges(this);
        if (changes != null) {
            onLoginChanged(changes.hasNews);
        }
        changes = ChangeNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onChange(changes);
        }
        // topic changes
        changes = TopicNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onTopicChanged(changes.code, changes.payload);
        }
        // refresh changes
        changes = RefreshNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onRefresh();
        }
        onStatusChanged(CoreState.getInstance().getStatus());
        // page changes
        changes = PageNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onPageChanged((StoreConfigPagination) changes.payload);
        }

    }

    @Override
    public void onVisibilityChanged(boolean onDisplay) {
        // Repeats the login redirect from bindContent for a page that becomes visible without a
        // user, for example after logout set user to null.
        if (onDisplay) {
            if (user == null) {
                if (!PageManager.isTopPageOf(LoginPage.class)) {
                    LoginPage page = new LoginPage(true);
                    goNextPage(page, false);
                }
            }
        }
    }

    private void setupTitleBar() {
        Activity activity = BasePage2.getActivity();
        TitleBarInfo info = getTitleBarInfo();
        // The left icon and text are cleared for every mode. For an own profile without email, a
        // caution bar opens settings on click and the title is left null. With an email, the
        // caution bar is cleared and the self title is used.
        info.leftIconRes = 0;
        info.leftText = null;
        info.rightText = "";
        if (isMyProfile) {
            if (!TextUtils.isEmpty(user.email)) {
                showCaution(null, null);
                info.title = activity.getString(AppResources.StringIds.profileSelf);
            } else {
                showCaution(null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatsReporter.trackEvent(BasePage2.getActivity(), "elmetia_community_profile_click_setting", null);
                        ProfileSettingsPage page = new ProfileSettingsPage(true);
                        goNextPage(page);
                    }
                });
                info.title = null;
            }
            // For an own profile the info is applied here and again by setTitleBarInfo below. The
            // settings right button is added in every mode.
            super.applyTitleBar(info);
        } else if (isLoggedInUser) {
            info.title = activity.getString(AppResources.StringIds.profileSelf);
        } else {
            info.title = activity.getString(AppResources.StringIds.profileTitle);

        }
        setRightButton(AppResources.DrawableIds.settingsNormal, AppResources.DrawableIds.settingsPressed, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReporter.trackEvent(BasePage2.getActivity(), "elmetia_community_profile_click_setting", null);
                ProfileSettingsPage page = new ProfileSettingsPage(true);
                goNextPage(page);
            }
        });
        setTitleBarInfo(info);
    }

    /**
     * Used for other users' profiles: it sets only the title and adds no settings button.
     */
    private void setupPlainTitleBar() {
        Activity activity = BasePage2.getActivity();
        TitleBarInfo info = getTitleBarInfo();
        if (isLoggedInUser) {
            info.title = activity.getString(AppResources.StringIds.profileSelf);
        } else {
            info.title = activity.getString(AppResources.StringIds.profileTitle);
        }
        setTitleBarInfo(info);
    }

    private void findViews(ViewGroup view) {
        // Every view field is looked up from the given layout. They stay null before this runs and
        // after releaseViews. The topic and praise rows get touch feedback here.
        avatar = (ImageView) view.findViewById(AppResources.ViewIds.avatar);
        nicknameLabel = (TextView) view.findViewById(AppResources.ViewIds.nickname);
        locationLabel = (TextView) view.findViewById(AppResources.ViewIds.location);
        signatureLabel = (TextView) view.findViewById(AppResources.ViewIds.signature);
        followingCountLabel = (TextView) view.findViewById(AppResources.ViewIds.followingCount);
        topicCountLabel = (TextView) view.findViewById(AppResources.ViewIds.topicCount);
        gameCountLabel = (TextView) view.findViewById(AppResources.ViewIds.gameCount);
        friendCountLabel = (TextView) view.findViewById(AppResources.ViewIds.friendCount);
        messageLabel = (TextView) view.findViewById(AppResources.ViewIds.message);
        secondaryLabel = (TextView) view.findViewById(AppResources.ViewIds.secondary);
        gameList = (HorizontalListView) view.findViewById(AppResources.ViewIds.gameList);
        topicRow = view.findViewById(AppResources.ViewIds.topicRow);
        topicRow.setOnTouchListener(new TouchFeedbackListener());
        praiseRow = view.findViewById(AppResources.ViewIds.praiseRow);
        praiseRow.setOnTouchListener(new TouchFeedbackListener());
        mapRow = view.findViewById(AppResources.ViewIds.mapRow);
        shareRow = view.findViewById(AppResources.ViewIds.shareRow);
        likeRow = view.findViewById(AppResources.ViewIds.likeRow);
        infoLabel = (TextView) view.findViewById(AppResources.ViewIds.info);
        addFriendButton = (ImageView) view.findViewById(AppResources.ViewIds.addFriendButton);
        messageButton = (ImageView) view.findViewById(AppResources.ViewIds.messageButton);
        bioLayout = view.findViewById(AppResources.ViewIds.bioLayout);
        friendActionLabel = (TextView) view.findViewById(AppResources.ViewIds.friendAction);
        genderIcon = (ImageView) view.findViewById(AppResources.ViewIds.genderIcon);
    }

    private void loadProfile(boolean profileOnly) {
        Activity activity = BasePage2.getActivity();
        // The default avatar is set first, so a slow or failed load leaves the placeholder. With a
        // head URL, a click opens the full image in a preview page.
        avatar.setImageResource(AppResources.DrawableIds.defaultAvatar);
        if (!TextUtils.isEmpty(user.headUrl)) {
            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, user.headUrl);
                    PageDialogHelper.showPage(page);
                }
            });
            ImageLoaderPool.getInstance();
            // A 60x60 sized URL is requested from the small loader. The bitmap is applied only if
            // the page is still open; a failure keeps the placeholder.
            ImageLoaderPool.getSmallLoader().load(DefaultImageLoader.sizedUrl(user.headUrl, 60, 60), new BitmapLoadListener() {

                @Override
                public void onFailed() {

                }

                @Override
                public void onLoaded(Bitmap result) {
                    if (result != null && !isClosed()) {
                        avatar.setImageBitmap(result);
                    }
                }
            });
        } else {
            avatar.setOnClickListener(null);
        }

        nicknameLabel.setText(user.nickname);
        // locationLabel shows the gender text and is blank when that text equals the "not set"
        // string. signatureLabel below shows the city and is blank when the city is null or the
        // literal "null".
        if (user.getGenderText(activity).equals(activity.getString(AppResources.StringIds.genderNotSet))) {
            locationLabel.setText("");
        } else {
            locationLabel.setText(user.getGenderText(activity));
        }
        if (user.city == null || "null".equals(user.city)) {
            signatureLabel.setText("");
        } else {
            signatureLabel.setText(user.city);
        }

        int countOfTopic = user.topicFollowCount;
        // Each count is wrapped in parentheses, e.g. topicFollowCount 3 shows "(3)".
        // gameCountLabel shows the friends count, and a null friends list gives "(0)".
        topicCountLabel.setText("(" + countOfTopic + ")");
        followingCountLabel.setText("(" + user.imageCount + ")");
        friendCountLabel.setText("(" + user.beLikedCount + ")");
        gameCountLabel.setText("(" + (user.friends == null ? 0 : user.friends.getCount()) + ")");

        if (isMyProfile) {
            addFriendButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
        } else {
            // get user relationship with current user if it's not "myself"
            UserModel currentUser = UserManager.getInstance().getCurrentUser();
            // When the signed-in user reaches their own id through this mode, the friend action
            // label is hidden.
            if (currentUser != null && currentUser.getId().equals(user.getId())) {
                friendActionLabel.setVisibility(View.GONE);
            } else {
                friendActionLabel.setVisibility(View.VISIBLE);
            }

            // Friend status is asked for only when someone is signed in. Without a current user
            // the add button is shown, and its click goes to addFriend, which opens login.
            if (user != null && UserManager.getInstance().getCurrentUser() != null) {
                ApiClient.getInstance().getFriendStatus(AppConfig.gameId, UserManager.getInstance().getCurrentUser().userId, user.userId,
                                new ResponseListener() {

                                    @Override
                                    public void onResponse(ResponseObject ro) {
                                        // A success with a result sets the friend state. A success
                                        // without a result logs the error code and shows a toast.
                                        // A response that is not a success changes nothing here.
                                        if (ro.isSuccess()) {
                                            StatusFailUsersPagination pagination = (StatusFailUsersPagination) ro.getResult();

                                            if (pagination != null) {
                                                friendState = pagination.getStatus();
                                                setFriendState(friendState);
                                            } else {
                                                ro.getErrorCode();

                                                KTLog.e("YpUserProfilePage", "denny all friend request, errorCode = " + ro.getErrorCode());
                                                String msg = null;
                                                // Error code 10101 uses its own string resource; any
                                                // other code is mapped by ErrorMessages. A toast
                                                // appears only when a message was found.
                                                switch (ro.getErrorCode()) {
                                                    case 10101:
                                                        int resid = AppResources.StringIds.errorCode10101;
                                                        msg = BasePage2.getActivity().getString(resid);
                                                        break;
                                                    default:
                                                        msg = ErrorMessages.getMessage(ro);
                                                        break;
                                                }
                                                if (msg != null) {
                                                    Toast.makeText(BasePage2.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                });
            } else {
                addFriendButton.setVisibility(View.VISIBLE);
            }
        }
        // profileOnly true refreshes only the profile fields and skips reloading the game list.
        if (!profileOnly) {
            loadPage();
        }
    }

    /**
     * These values come from the server's friend status and are also set directly after remove and
     * send requests succeed.
     */
    private static final int FRIEND_REQUEST_STATUS_NO_FRIEND = 0;
    private static final int FRIEND_REQUEST_STATUS_FRIEND = 1;
    private static final int FRIEND_REQUEST_STATUS_PENDING = 2;

    /**
     * Stores the state and switches the controls. At 0, add is enabled and message is hidden. At
     * 1, add is hidden and the message button, which onClick routes to removeFriend, is shown. At
     * 2, add is shown but disabled. Any other value hides both buttons and leaves the action label
     * as it was.
     */
    private void setFriendState(int friendState) {
        this.friendState = friendState;
        switch (friendState) {
            case FRIEND_REQUEST_STATUS_NO_FRIEND:
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setEnabled(true);
                messageButton.setVisibility(View.GONE);
                addFriendButton.setBackgroundResource(AppResources.DrawableIds.addFriendBackground);
                friendActionLabel.setBackgroundResource(AppResources.DrawableIds.addFriendBackground);
                friendActionLabel.setText(AppResources.StringIds.addFriend);
                break;
            case FRIEND_REQUEST_STATUS_FRIEND:
                addFriendButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.VISIBLE);
                friendActionLabel.setBackgroundResource(AppResources.DrawableIds.removeFriendBackground);
                friendActionLabel.setText(AppResources.StringIds.removeFriend);
                // Only this state adds touch feedback to the action label; the other cases keep
                // whatever listener was set before.
                friendActionLabel.setOnTouchListener(new TouchFeedbackListener());
                break;
            case FRIEND_REQUEST_STATUS_PENDING:
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setEnabled(false);
                messageButton.setVisibility(View.GONE);
                addFriendButton.setBackgroundResource(AppResources.DrawableIds.pendingBackground);
                friendActionLabel.setBackgroundResource(AppResources.DrawableIds.pendingBackground);
                friendActionLabel.setText(AppResources.StringIds.friendRequestPending);
                break;
            default:
                addFriendButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each game is wrapped in a GameIconItem, and a null list gives no items. gameList is looked
     * up again from the page view before use.
     */
    private void showGames(ArrayList<GameSummary> games, int curpage) {
        Activity activity = BasePage2.getActivity();
        ArrayList<ListItem> gameItems = new ArrayList<ListItem>();
        gameList = (HorizontalListView) getPageView().findViewById(AppResources.ViewIds.gameList);
        gameItems.clear();
        int count = games == null ? 0 : games.size();
        for (int i = 0; i < count; i++) {
            GameIconItem tempItem = new GameIconItem(games.get(i));
            gameItems.add(tempItem);
        }

        // For the first page a new adapter is created. For a later page the existing adapter is
        // cleared and refilled, so the list shows one page at a time.
        if (!isFirstPage(curpage)) {
            FriendListAdapter imageAdapter = (FriendListAdapter) gameList.getAdapter();
            imageAdapter.clear();
            imageAdapter.addItems(gameItems);
        } else {
            FriendListAdapter imageListAdapter = new FriendListAdapter(activity, gameList, gameItems);
            gameList.setAdapter(imageListAdapter);
        }
        setupGameClickListener();
    }

    private void setupGameClickListener() {
        // The listener is created and attached only once and then reused. releaseViews clears it,
        // so a rebind after that attaches a new one.
        if (gameItemClickListener == null) {

            gameItemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks on a null item, a null model or a game without a download URL are
                    // ignored. Otherwise a stats event is sent with "self" or "others", and the
                    // URL is opened with ACTION_VIEW.
                    GameIconItem adapterItem = (GameIconItem) gameList.getAdapter().getItem(position);
                    if (adapterItem == null)
                        return;
                    GameSummary gameModel = (GameSummary) adapterItem.getModel();
                    if (gameModel == null) {
                        return;
                    }
                    String url = gameModel.getDownloadUrl();
                    if (url == null) {
                        return;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (isMyProfile) {
                        params.put("from", "self");
                    } else {
                        params.put("from", "others");
                    }
                    StatsReporter.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_profile", params);
                    // open this url
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    BasePage2.getActivity().startActivity(intent);

                }
            };
            gameList.setOnItemClickListener(gameItemClickListener);
        }
    }

    @Override
    protected void loadPage() {
        // curPage is captured as final so the response is shown for the page that was requested.
        // user.userId is parsed as an int, so a non-numeric id throws NumberFormatException before
        // any request is sent. Pages hold 10 items.
        final int curPage = getCurrentPage();
        ApiClient.getInstance().getUserGames(Integer.valueOf(user.userId).intValue(), AppConfig.gameId, CoreConfig.channelId, curPage, 10, 0, 0, 0L,
                        new ResponseListener() {

                            @Override
                            public void onResponse(final ResponseObject ro) {
                                // A response after close is dropped. Otherwise the UI work is
                                // posted to the UI thread, since the listener may be called on
                                // another thread.
                                if (isClosed() == false) {
                                    BasePage2.getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (ro.isSuccess()) {
                                                GamePagination gamePagination = (GamePagination) ro.getResult();
                                                if (gamePagination != null) {
                                                    ArrayList<GameSummary> games = gamePagination.getGames();
                                                    showGames(games, curPage);

                                                } else {
                                                    ro.getErrorCode();

                                                    KTLog.e("YpUserProfilePage", "denny all friend request, errorCode = " + ro.getErrorCode());
                                                    String msg = null;
                                                    switch (ro.getErrorCode()) {
                                                        case 10101:
                                                            int resid = AppResources.StringIds.errorCode10101;
                                                            msg = BasePage2.getActivity().getString(resid);
                                                            break;
                                                        default:
                                                            msg = ErrorMessages.getMessage(ro);
                                                            break;
                                                    }
                                                    if (msg != null) {
                                                        Toast.makeText(BasePage2.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    });

                                }

                            }
                        });
    }

    /**
     * Fetches the user profile from the server and refreshes the page.
     * 
     * @param profileOnly
     *            when false, the game list is reloaded as well
     */
    protected void fetchUserProfile(final boolean profileOnly) {
        final Activity mActivity = BasePage2.getActivity();
        ApiClient.getInstance().getUserProfile(AppConfig.gameId, user.userId, new ResponseListener() {

            @Override
            public void onResponse(final ResponseObject ro) {
                // A response is ignored once the page is closed, and the UI changes are posted to
                // the UI thread.
                if (isClosed() == false) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (ro.isSuccess()) {
                                UserModel tempUser = (UserModel) ro.getResult();
                                // A missing result, or a user already nulled by releaseViews, ends
                                // the update with no change.
                                if (tempUser == null || user == null) {
                                    return;
                                }
                                // Fields are copied into the existing user object rather than
                                // replacing the reference, so the object passed to the constructor
                                // is updated in place.
                                user.userId = tempUser.userId;
                                user.email = tempUser.email;
                                user.nickname = tempUser.nickname;
                                user.headUrl = tempUser.headUrl;
                                user.city = tempUser.city;
                                user.gender = tempUser.gender;
                                user.imageCount = tempUser.imageCount;
                                user.replyCount = tempUser.replyCount;
                                user.topicCount = tempUser.topicCount;
                                user.beLikedCount = tempUser.beLikedCount;
                                user.snsCount = tempUser.snsCount;
                                user.topicFollowCount = tempUser.topicFollowCount;
                                user.friends = tempUser.friends;
                                if (isMyProfile) {
                                    // An own profile also replaces the manager's current user with
                                    // the refreshed object.
                                    UserManager.getInstance().setCurrentUser(user);

                                    String type = CommunitySettings.getInstance().getSendToSnsSelectedType();
                                    // no type stored before
                                    if (type == null || "".equals(type) || "null".equals(type)) {
                                        if (user.getSnsTypes().size() > 0) {
                                            type = user.getSnsTypes().get(0);
                                            CommunitySettings.getInstance().setSendToSnsSelectedType(type);
                                        }

                                        // the stored type is not in the list anymore
                                    } else {
                                        boolean isValid = false;
                                        for (String temp : user.getSnsTypes()) {
                                            if (temp.equals(type)) {
                                                isValid = true;
                                                break;
                                            }
                                        }

                                        if (!isValid) {
                                            if (user.getSnsTypes().size() > 0) {
                                                type = user.getSnsTypes().get(0);
                                                CommunitySettings.getInstance().setSendToSnsSelectedType(type);
                                            }
                                        }
                                    }
                                }

                                // loadProfile fills the labels and, unless profileOnly, reloads
                                // games. The gender icon is redrawn afterwards because fillProfile
                                // set it from the data held before the fetch.
                                loadProfile(profileOnly);
                                if (genderIcon != null) {
                                    if (user.gender == 1) {
                                        genderIcon.setBackgroundResource(AppResources.DrawableIds.genderMale);
                                    } else if (user.gender == 2) {
                                        genderIcon.setBackgroundResource(AppResources.DrawableIds.genderFemale);
                                    }

                                }
                            } else {
                                ro.getErrorCode();

                                KTLog.e("YpUserProfilePage", "denny all friend request, errorCode = " + ro.getErrorCode());
                                String msg = null;
                                switch (ro.getErrorCode()) {
                                    case 10101:
                                        int resid = AppResources.StringIds.errorCode10101;
                                        msg = mActivity.getString(resid);
                                        break;
                                    default:
                                        msg = ErrorMessages.getMessage(ro);
                                        break;
                                }
                                if (msg != null) {
                                    Toast.makeText(BasePage2.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public synchronized boolean onLoginChanged(boolean isLogin) {
        if (isMyProfile) {
            user = UserManager.getInstance().getCurrentUser();
            if (isLogin) {
                ownProfileReady = true;
                setupTitleBar();

            } else {
                ownProfileReady = false;
                if (topicRow != null && topicRow.findViewById(AppResources.ViewIds.newBadge) != null) {
                    topicRow.findViewById(AppResources.ViewIds.newBadge).setVisibility(View.GONE);
                }

                if (praiseRow != null && praiseRow.findViewById(AppResources.ViewIds.newBadge) != null) {
                    praiseRow.findViewById(AppResources.ViewIds.newBadge).setVisibility(View.GONE);
                }

                if (mapRow != null && mapRow.findViewById(AppResources.ViewIds.newBadge) != null) {
                    mapRow.findViewById(AppResources.ViewIds.newBadge).setVisibility(View.GONE);
                }
            }
            bindContent(getPageView());
        }

        return false;
    }

    @Override
    public boolean onStatusChanged(UserStatus status) {
        if (isMyProfile && topicRow != null && praiseRow != null && mapRow != null && UserManager.getInstance().getCurrentUser() != null) {
            View topicImageview = topicRow.findViewById(AppResources.ViewIds.newBadge);

            View praiseImageview = praiseRow.findViewById(AppResources.ViewIds.praiseBadge);

            View mapImageview = mapRow.findViewById(AppResources.ViewIds.mapBadge);

            if (status.hasNewTopics()) {
                topicImageview.setVisibility(View.VISIBLE);
            } else {
                topicImageview.setVisibility(View.GONE);
            }

            if (status.hasNewMapItems()) {
                mapImageview.setVisibility(View.VISIBLE);
            } else {
                mapImageview.setVisibility(View.GONE);
            }

            if (status.hasNewPraises()) {
                praiseImageview.setVisibility(View.VISIBLE);
            } else {
                praiseImageview.setVisibility(View.GONE);
            }

        }
        return false;
    }

    @Override
    protected boolean canFinishLoading() {
        return false;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    public boolean onChange(Changes changes) {
        // The page is redrawn before the current user is set again, so listeners are notified
        // after this page has rebuilt.
        if (isMyProfile) {
            bindContent(getPageView());
            // 这里是为了触发user manager发送消息到所有的listener那里
            UserManager.getInstance().setCurrentUser(UserManager.getInstance().getCurrentUser());
        }
        return false;
    }

    @Override
    protected void onBeforeClose() {
        // Removes exactly the listener set that the matching constructor mode registered, then
        // calls the base close.
        if (isMyProfile) {
            UserManager.getInstance().removeListener(this);
            StatusNotifier.getInstance().removeListener(this);
            ChangeNotifier.getInstance().removeListener(this);
            PageNotifier.getInstance().unregister(this);
            RefreshNotifier.getInstance().removeListener(this);
        } else {
            TopicNotifier.getInstance().unregister(this);
        }
        super.onBeforeClose();
    }

    @Override
    protected void releaseViews() {
        gameList = null;
        // user becomes null here, which the profile response checks before writing. The avatar
        // load checks isClosed before touching its view.
        user = null;
        avatar = null;
        nicknameLabel = null;
        infoLabel = null;
        locationLabel = null;
        signatureLabel = null;
        followingCountLabel = null;
        friendCountLabel = null;
        topicCountLabel = null;
        topicRow = null;
        praiseRow = null;
        mapRow = null;
        likeRow = null;
        messageLabel = null;
        secondaryLabel = null;
        gameItemClickListener = null;

    }

    @Override
    public boolean onTopicChanged(int code, Object payload) {
        // Code 4 carries a TopicModel and code 5 a Topic; either way the creator id is read. Any
        // other code leaves creatorId null, so equals is false and nothing is redrawn. Otherwise
        // the page is rebound only when this profile's user created the topic.
        String creatorId = null;

        if (code == 4) {
            TopicModel t = (TopicModel) payload;
            creatorId = t.getCreator().userId;

        } else if (code == 5) {
            Topic t = (Topic) payload;
            creatorId = t.getCreator().userId;
        }
        if (user.userId.equals(creatorId)) {
            bindContent(getPageView());
        }
        return false;
    }

    @Override
    public boolean onPageChanged(StoreConfigPagination payload) {
        // do nothing
        return false;
    }

    @Override
    public boolean onRefresh() {
        // do nothing
        return false;
    }

    @Override
    public int[] getClickableIds() {
        // The ids whose clicks reach onClick; each one has a branch there. The map and like rows
        // are not listed.
        return new int[] { AppResources.ViewIds.topicRow, AppResources.ViewIds.shareRow,
                AppResources.ViewIds.praiseRow, AppResources.ViewIds.addFriendButton, AppResources.ViewIds.messageButton, AppResources.ViewIds.bioLayout, AppResources.ViewIds.friendAction };
    }

    private void addFriend() {
        // With nobody signed in, login opens unless it is already on top. Otherwise a request is
        // sent with the session token. On success the state becomes pending, which disables the
        // add button and shows a toast. A failure shows the mapped error message.
        StatsReporter.trackEvent(getActivity(), "elmetia_community_profile_click_add_friend", null);
        if (UserManager.getInstance().getCurrentUser() == null) {
            if (!PageManager.isTopPageOf(LoginPage.class)) {
                LoginPage page = new LoginPage(true);
                goNextPage(page, false);
            }
        } else {
            ApiClient.getInstance().sendFriendRequest(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), user.userId, new ResponseListener() {

                @Override
                public void onResponse(ResponseObject ro) {
                    if (ro.isSuccess()) {
                        setFriendState(FRIEND_REQUEST_STATUS_PENDING);
                        Toast.makeText(BasePage2.getActivity(), BasePage2.getActivity().getResources().getString(AppResources.StringIds.friendRequestSent), Toast.LENGTH_SHORT).show();
                    } else {
                        ro.getErrorCode();

                        KTLog.e("YpUserProfilePage", "denny all friend request, errorCode = " + ro.getErrorCode());
                        String msg = null;
                        switch (ro.getErrorCode()) {
                            case 10101:
                                int resid = AppResources.StringIds.errorCode10101;
                                msg = BasePage2.getActivity().getString(resid);
                                break;
                            default:
                                msg = ErrorMessages.getMessage(ro);
                                break;
                        }
                        if (msg != null) {
                            Toast.makeText(BasePage2.getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

    }

    @SuppressLint("StringFormatMatches")
    private void removeFriend() {
        Activity activity = BasePage2.getActivity();
        // The confirmation text includes the user's nickname. The delete request is sent only from
        // the dialog's click listener, and on success the state goes back to no friend.
        String text = activity.getString(AppResources.StringIds.removeFriendConfirm, user.nickname);

        DialogUtil.showMessageDialog(activity, text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient.getInstance().deleteFriend(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), user.userId, new ResponseListener() {

                    @Override
                    public void onResponse(ResponseObject ro) {
                        if (ro.isSuccess()) {
                            setFriendState(FRIEND_REQUEST_STATUS_NO_FRIEND);
                            Toast.makeText(BasePage2.getActivity(), BasePage2.getActivity().getResources().getString(AppResources.StringIds.friendRemoved), Toast.LENGTH_SHORT).show();

                        } else {
                            ro.getErrorCode();
                            KTLog.e("YpUserProfilePage", "denny all friend request, errorCode = " + ro.getErrorCode());
                            String msg = null;
                            switch (ro.getErrorCode()) {
                                case 10101:
                                    int resid = AppResources.StringIds.errorCode10101;
                                    msg = BasePage2.getActivity().getString(resid);
                                    break;
                                default:
                                    msg = ErrorMessages.getMessage(ro);
                                    break;
                            }
                            if (msg != null) {
                                Toast.makeText(BasePage2.getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // The topic and praise rows open their list pages for this user. From an own profile the
        // shared ready flag is cleared. The topic list callback redraws this page when it
        // completes.
        int id = v.getId();
        if (id == AppResources.ViewIds.topicRow) {
            String analyticsEvent;
            if (isMyProfile) {
                analyticsEvent = "elmetia_community_profile_click_topic";
            } else {
                analyticsEvent = "elmetia_community_profile_click_topic";
            }
            StatsReporter.trackEvent(getActivity(), analyticsEvent, null);
            TopicListPage page = new TopicListPage(user, isMyProfile, new CompletionCallback() {

                @Override
                public void onComplete() {
                    bindContent(getPageView());
                }
            });
            goNextPage(page);
            if (isMyProfile) {
                ownProfileReady = false;
            }

        } else if (id == AppResources.ViewIds.shareRow) {

        } else if (id == AppResources.ViewIds.praiseRow) {
            String eventId = isMyProfile ? "elmetia_community_profile_click_like" : "elmetia_community_profile_click_like";
            StatsReporter.trackEvent(getActivity(), eventId, null);
            PraiseListPage page = new PraiseListPage(user);
            goNextPage(page);
            if (isMyProfile) {
                ownProfileReady = false;
            }
        } else if (id == AppResources.ViewIds.addFriendButton) {
            // add friend
            addFriend();
        } else if (id == AppResources.ViewIds.messageButton) {
            // The message button is visible only in the friend state, where setFriendState shows
            // it, so it acts as the remove control.
            removeFriend();
        } else if (id == AppResources.ViewIds.bioLayout) {
            // setting button
            ProfileSettingsPage page = new ProfileSettingsPage(true);
            goNextPage(page);
        } else if (id == AppResources.ViewIds.friendAction) {
            // add or remove friend button
            if (friendState == FRIEND_REQUEST_STATUS_NO_FRIEND) {
                addFriend();
            } else if (friendState == FRIEND_REQUEST_STATUS_FRIEND) {
                removeFriend();
            } else if (friendState == FRIEND_REQUEST_STATUS_PENDING) {

            }
        }
    }

    @Override
    protected Hashtable<String, Object> getAnalyticsConfig() {
        // Returns null unless module 3 is enabled; otherwise it returns a table with the single
        // entry "analytics" set to "profile".
        Hashtable<String, Object> hashtable = null;

        if (AppConfig.isModuleEnabled(3)) {
            hashtable = new Hashtable<String, Object>();
            hashtable.put("analytics", "profile");
        }
        return hashtable;
    }

}
