/*
 * Acts as the entry page of the friends feature: it shows a login overlay and routes on to another
 * friend page. Routing happens whenever the page becomes visible with a signed-in user, and after
 * a page above it closes. openSubPage chooses the next page from per-user preference flags, the
 * badge value, the user's SNS account and whether its plugin supports requesting friends, and the
 * locally stored friend and request counts. On each route, fetchFriendCounts also asks the server
 * for totals and keeps the last one in totalCount. Clicking the overlay opens a LoginPage.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.util.PrefUtils;
import com.elmetia.api.ApiClient;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChinaRegionHelper;
import com.elmetia.core.CoreConfig;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.response.parse.UserListPagination;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Hashtable;

public class FriendsHomePage extends BasePage2 {

    /**
     * Set by initOverlay. bindOverlayClick uses it, so setupOverlay has to call them in that
     * order.
     */
    private View overlayView;
    /**
     * Holds the last total received: the friend total, or the pending-request total when that
     * second fetch runs and succeeds.
     */
    private int totalCount = 0;

    public FriendsHomePage() {
        super(false);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.friendsHomePage;
    }

    @Override
    protected void bindContent(View parentView) {
        if (UserManager.getInstance().getCurrentUser() != null) {
        }
    }

    @Override
    protected void loadData() {
        setupOverlay();
    }

    /**
     * Asks for the friend list with the channel id and the platform "android". If the friend total
     * is 0 or less, or if that call fails, it then fetches the first 20 requests with cursor "0"
     * and stores their total instead. For example, a friend total of 3 leaves totalCount at 3 with
     * no second call. A friend total of 0 followed by 2 pending requests leaves it at 2.
     */
    private void fetchFriendCounts() {
        final Activity mActivity = BasePage2.getActivity();
        ApiClient.getInstance().getFriendsList(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), CoreConfig.channelId, "android", 0, new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject response4AlsoPlaying) {
                // Responses that arrive after the page has closed are ignored on every path, so
                // totalCount is not touched.
                if (!isClosed()) {
                    if (response4AlsoPlaying.isSuccess()) {
                        UserListPagination pagination4AlsoPlaying = (UserListPagination) response4AlsoPlaying.getResult();
                        totalCount = pagination4AlsoPlaying.getTotal();

                        if (totalCount <= 0) {
                            ApiClient.getInstance().getFriendRequests(AppConfig.gameId + "", UserManager.getInstance().getToken(), String.valueOf(0), String.valueOf(20), String.valueOf(0), new ResponseListener() {
                                @Override
                                public void onResponse(final ResponseObject response) {
                                    if (!isClosed()) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (response.isSuccess()) {
                                                    FriendRequestPagination pagination = (FriendRequestPagination) response.getResult();
                                                    totalCount = pagination.getTotal();
                                                    if (totalCount > 0) {
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } else {
                        ApiClient.getInstance().getFriendRequests(AppConfig.gameId + "", UserManager.getInstance().getToken(), String.valueOf(0), String.valueOf(20), String.valueOf(0), new ResponseListener() {
                            @Override
                            public void onResponse(final ResponseObject response) {
                                if (!isClosed()) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (response.isSuccess()) {
                                                FriendRequestPagination pagination = (FriendRequestPagination) response.getResult();
                                                totalCount = pagination.getTotal();
                                                if (totalCount > 0) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {
        // Routing only happens when the page is being shown and a user is signed in. Hiding the
        // page does nothing.
        if (isDisplay && UserManager.getInstance().getCurrentUser() != null) {
            openSubPage();
        }
    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
    }

    public void initOverlay() {
        overlayView = getPageView().findViewById(AppResources.ViewIds.loginOverlay);
        // The touch listener gives press feedback, while the click that opens login is attached
        // separately in bindOverlayClick.
        overlayView.setOnTouchListener(new TouchFeedbackListener());
    }

    public void initViews() {
    }

    public void bindOverlayClick() {
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPage page = new LoginPage(false);
                goNextPage(page);
            }
        });
    }

    private void setupOverlay() {
        initOverlay();
        initViews();
        bindOverlayClick();
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A page above closed: routes again once that close is done, unless this page closed
        // with it (a tab switch or the SDK closing closes every page).
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isClosed()) {
                    openSubPage();
                }
            }
        });
    }

    /**
     * Starts fetchFriendCounts but does not wait for it, so the choice below uses locally stored
     * values only. Preference reads default to "0", so a user with no stored first-login flag
     * takes the non-first-login branch.
     */
    private void openSubPage() {
        Activity activity = BasePage2.getActivity();
        fetchFriendCounts();
        if (UserManager.getInstance().getCurrentUser() != null) {
            String isFirstLogin = PrefUtils.getString(BasePage2.getActivity(), "rms_community_datacache_type",
                    "rms_community_datacache_name_change_isfrist_login" + UserManager.getInstance().getCurrentUser().userId, "0");
            // For a first login, a non-empty badge value leads to suggestions. Otherwise the user
            // needs an SNS account whose plugin supports "requestFriends" in the current region's
            // set. If so, the per-user jump flag "0" opens SnsFriendPage and any other value opens
            // suggestions. With no account or no support, EmptyFriendsPage opens.
            if ("1".equals(isFirstLogin)) {
                if (!TextUtils.isEmpty(Tools.getBadgeValue())) {
                    goNextPage(new SuggestedFriendsPage());
                } else {
                    KTSNSAccount account = KTSNS.account(activity, UserManager.getInstance().getCurrentUser().getSnsType());
                    if (account != null) {
                        // Region 0 selects the "China" plugin set, and any other region selects
                        // "International".
                        boolean isChina = ChinaRegionHelper.getRegion() == 0;
                        Context context = AppContext.getContext();
                        ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(context, "requestFriends", isChina ? "China" : "International");
                        boolean isSupportRequestFriends = false;
                        // The user's SNS type must equal a plugin's name exactly for support to
                        // count.
                        for (int i = 0; i < plugins.size(); i++) {
                            if (UserManager.getInstance().getCurrentUser().getSnsType().equals(plugins.get(i).getName(context))) {
                                isSupportRequestFriends = true;
                                break;
                            }
                        }
                        if (isSupportRequestFriends) {
                            String snsName = KTSNS.localizedName(AppContext.getContext(), UserManager.getInstance().getCurrentUser().getSnsType(), null);
                            String isJump = PrefUtils.getString(BasePage2.getActivity(), "rms_community_datacache_type",
                                    "rms_community_datacache_name_sns_recommend_jump" + UserManager.getInstance().getCurrentUser().userId, "0");
                            if ("0".equals(isJump)) {
                                SnsFriendPage page = new SnsFriendPage(KTSNS.account(activity, UserManager.getInstance().getCurrentUser().getSnsType()), true, snsName);
                                goNextPage(page);
                                return;
                            } else {
                                goNextPage(new SuggestedFriendsPage());
                            }
                        } else {
                            goNextPage(new EmptyFriendsPage());
                        }
                    } else {
                        goNextPage(new EmptyFriendsPage());
                    }
                }
            } else {
                UserModel curUser = UserManager.getInstance().getCurrentUser();
                // A null or empty count string counts as zero, while any other non-numeric text
                // makes parseInt throw NumberFormatException. For example, a friend count of ""
                // and a request count of "4" still open FriendListPage, because pending requests
                // are reached from there too.
                if (curUser.friends.getCount() != null && !curUser.friends.getCount().equals("") && Integer.parseInt(curUser.friends.getCount()) > 0) {
                    goNextPage(new FriendListPage());
                } else if (curUser.friends.getRequestCount() != null && !curUser.friends.getRequestCount().equals("") && Integer.parseInt(curUser.friends.getRequestCount()) > 0) {
                    goNextPage(new FriendListPage());
                } else {
                    goNextPage(new EmptyFriendsPage());
                }


                if (UserManager.getInstance().getCurrentUser() == null) {
                }

                if (UserManager.getInstance().getCurrentUser() != null) {
                }
            }

        }
    }

    @Override
    public int[] getClickableIds() {
        return null;
    }

    @Override
    protected Hashtable<String, Object> getAnalyticsConfig() {
        // Analytics data is produced only when module 2 is enabled: a table with "analytics" set
        // to "friends". Otherwise the method returns null.
        boolean ableToSend = AppConfig.isModuleEnabled(2);
        Hashtable<String, Object> hashtable = ableToSend?new  Hashtable<String, Object>():null;
        if (ableToSend) {
            hashtable.put("analytics","friends");
        }
        return hashtable;
    }
}
