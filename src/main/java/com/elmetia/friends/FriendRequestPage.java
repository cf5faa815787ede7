/*
 * Shows the signed-in user's incoming friend requests in a paged list and lets the user deny all
 * of them from the title bar. loadData sets up the title bar, finds the list view, binds paging to
 * it and fetches the first page. Each response is turned into FriendRequestItem rows, which either
 * fill a new adapter for the first page or are appended to the existing one. nextCursor is shared
 * between fetches: each successful page stores the server's time value and sends it with the next
 * request, and a pull refresh resets it to zero. When the last row is removed the page closes, and
 * before closing it saves the remaining count under a per-user key.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.DateUtil;
import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreMessage;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.ui.DialogUtil;
import com.elmetia.listitem.FriendRequestItem;
import com.elmetia.manager.NewsNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.FriendRequest;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.tools.Tools;

import java.util.ArrayList;
import java.util.Date;

public class FriendRequestPage extends BasePage {

    private ListView listView;
    /**
     * Time value from the last successful page, sent as the cursor string on the next fetch. It
     * starts at 0, and onPullRefresh sets it back to 0 so the refreshed first page is requested
     * with cursor "0" again.
     */
    private long nextCursor;

    public FriendRequestPage() {
        super(true);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.friendRequestPage;
    }

    @Override
    protected void bindContent(View parentView) {

    }

    @Override
    protected void loadData() {
        // The list view has to be found before loadRequests runs, because bindPaging attaches to
        // it and showItems writes into it.
        setupTitleBar();
        initListView();
        loadRequests();
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {
        super.onVisibilityChanged(isDisplay);
    }

    private void initListView() {
        listView = (ListView) getPageView().findViewById(AppResources.ViewIds.friendRequestList);

    }

    private void loadRequests() {
        bindPaging(listView);
        loadPage();
        // The fetch is asynchronous, so this indicator is shown after the request is sent and is
        // hidden again in the response's UI-thread callback, on success or failure alike.
        showLoading();
    }

    private void setupTitleBar() {
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        String title = BasePage2.getActivity().getResources().getString(AppResources.StringIds.friendRequestsTitle);
        titleBarInfo.title = title;
        titleBarInfo.rightIconRes = AppResources.DrawableIds.denyAllIcon;
        titleBarInfo.rightBgRes = AppResources.DrawableIds.denyAllBackground;
        // The right title-bar button asks for confirmation first, and only the confirm button of
        // that dialog sends the single deny-all request.
        titleBarInfo.rightClickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                final Activity mActivity = BasePage2.getActivity();
                String title = mActivity.getString(AppResources.StringIds.denyAllConfirmMessage);
                DialogUtil.showMessageDialog(mActivity, title, AppResources.StringIds.confirm, AppResources.StringIds.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game id goes out as its decimal string, and the token ties the
                        // request to the current user.
                        ApiClient.getInstance().denyAllRequests(AppConfig.gameId + "",
                                UserManager.getInstance().getToken(),
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(
                                            final ResponseObject response) {
                                        // On success the stored request count and the app badge
                                        // are both reset to zero and the list is emptied, then the
                                        // page closes because no requests are left.
                                        if (response.isSuccess()) {
                                            Context context = AppContext.getContext();
                                            UserManager.getInstance().getCurrentUser().friends.setRequestCount("0");
                                            Tools.setBadgeCount(context, 0);
                                            // getAdapter can return null when no page has been
                                            // shown yet, so the list is only cleared if an adapter
                                            // exists.
                                            FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
                                            if (adapter != null) {
                                                adapter.clear();
                                            }
                                            close();
                                        } else {
                                            String error = response.getMessage();
                                            KTLog.e("YpFriendRequestListPage",
                                                    "denny all friend request, errorCode = "
                                                            + response.getErrorCode());
                                            // Code 10101 shows the not-logged-in string. Every
                                            // other code takes its text from ErrorMessages, so the
                                            // raw message read just above is always replaced
                                            // before it is shown.
                                            switch (response.getErrorCode()) {
                                                case 10101:
                                                    error = mActivity
                                                            .getString(AppResources.StringIds.notLoggedIn);
                                                    break;
                                                default:
                                                    error = ErrorMessages.getMessage(response);
                                                    break;
                                            }

                                            // Codes 150104 and 150101 also pass null to
                                            // updateUser, in addition to showing the toast.
                                            if (response.getErrorCode() == 150104
                                                    || response.getErrorCode() == 150101) {
                                                UserManager.getInstance()
                                                        .updateUser(null);
                                            }
                                            Toast.makeText(mActivity,
                                                    error,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });

                    }
                }, true);
            }
        };

        setTitleBarInfo(titleBarInfo);

    }

    @Override
    protected void releaseViews() {
        // Dropping the list view reference here is what makes removeRequest's null check necessary
        // after the views are released.
        super.releaseViews();
        listView = null;
    }

    @Override
    protected boolean canFinishLoading() {
        return true;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    public int[] getClickableIds() {
        return null;
    }

    @Override
    protected void loadPage() {
        // Every page fetch, including the first one from loadRequests, goes through fetchRequests.
        fetchRequests();
    }

    /**
     * Fetches one page of up to 15 requests. skip is the current page value from the paging base
     * class, and it is held final so that the callback decides between replace and append using
     * the page that was actually requested.
     */
    private void fetchRequests() {
        final Activity mActivity = BasePage2.getActivity();
        final int skip = getCurrentPage();

        ApiClient.getInstance().getFriendRequests(AppConfig.gameId + "",
                UserManager.getInstance().getToken(), String.valueOf(skip),
                String.valueOf(15), String.valueOf(nextCursor), new ResponseListener() {
                    @Override
                    public void onResponse(final ResponseObject response) {
                        // A response that arrives after the page has closed is dropped entirely,
                        // including the onLoadComplete call. Otherwise all view and toast work is
                        // moved onto the UI thread.
                        if (!isClosed()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    FriendRequestPagination pagination = null;
                                    if (response.isSuccess()) {
                                        pagination = (FriendRequestPagination) response.getResult();
                                        // The cursor is stored before the rows are shown, so the
                                        // next loadPage continues from this page.
                                        nextCursor = pagination.getTime();
                                        ArrayList<FriendRequest> friendRequestLists = pagination.getRequests();
                                        showItems(toItems(friendRequestLists), skip);
                                    } else {
                                        Activity mActivity = BasePage2.getActivity();
                                        String error = response.getMessage();
                                        KTLog.e("YpFriendRequestListPage", "get friendslist, errorCode = " + response.getErrorCode());
                                        switch (response.getErrorCode()) {
                                            case 10101:
                                                error = mActivity.getString(AppResources.StringIds.notLoggedIn);
                                                break;
                                            // If the message is empty, the generic restricted
                                            // string is shown. Otherwise the message must be a
                                            // decimal count of seconds, or parseLong throws
                                            // NumberFormatException. It is multiplied by 1000 to
                                            // get milliseconds, so "60" becomes 60000, and the
                                            // formatted time fills restrictedUntilError.
                                            case 150105:
                                            {
                                                if (TextUtils.isEmpty(response.getMessage())) {
                                                    error = mActivity.getString(AppResources.StringIds.restrictedError);
                                                } else {
                                                    int timeStr = AppResources.StringIds.restrictedUntilError;
                                                    Date date = new Date(Long.parseLong(response.getMessage()) * 1000);
                                                    error = String.format(mActivity.getString(timeStr), DateUtil.formatTime(mActivity, date));
                                                }
                                            }
                                            break;
                                            case 150301:
                                                error = mActivity.getString(AppResources.StringIds.friendsUnavailableError);
                                                break;

                                            default:
                                                error = ErrorMessages.getMessage(response);
                                                break;
                                        }
                                        // These two codes also pass null to updateUser, as in
                                        // deny-all.
                                        if (response.getErrorCode() == 150104 || response.getErrorCode() == 150101) {
                                            UserManager.getInstance().updateUser(null);
                                        }
                                        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                                    }
                                    // This runs on both paths: pagination is null and the flag is
                                    // true exactly when the request failed. The 15 here matches
                                    // the page size sent in the request, and the two values should
                                    // stay equal.
                                    onLoadComplete(
                                            pagination,
                                            response.isSuccess() ? false : true,
                                            15);
                                }
                            });
                        }
                    }
                });
    }

    private ArrayList<ListItem> toItems(ArrayList<FriendRequest> friendRequestList) {
        // A null list gives an empty item list, so showItems always receives a list. Each row is
        // given this page so it can call back, for example into removeRequest.
        int len = friendRequestList == null ? 0 : friendRequestList.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < len; i++) {
            FriendRequestItem item = new FriendRequestItem(this, friendRequestList.get(i));
            items.add(item);
        }
        return items;
    }

    private void showItems(ArrayList<ListItem> addItems, int skip) {
        Activity mActivity = BasePage2.getActivity();
        FriendListAdapter adapter;
        // The first page replaces the adapter outright, which also discards the rows that were
        // there before a refresh. Later pages cast the current adapter and append to it, which
        // assumes a first page has already installed a FriendListAdapter.
        if (isFirstPage(skip)) {
            adapter = new FriendListAdapter(mActivity, listView, addItems);
            listView.setAdapter(adapter);

        } else {
            adapter = (FriendListAdapter) listView.getAdapter();
            adapter.addItems(addItems);

            adapter.refresh();
        }

    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        // The pull indicator is stopped at once. The cursor is reset before refresh() so the new
        // first page is not requested from the old position.
        getPullRefreshView().stopRefresh();
        nextCursor = 0;
        refresh();
    }

    /**
     * Removes one row and redraws the list. When no rows remain, the stored request count is set
     * to "0" and the page closes. Once the views are released, the call does nothing.
     */
    public void removeRequest(FriendRequestItem item) {
        if (listView != null) {
            FriendListAdapter adpter = FriendListAdapter.getAdapter(listView);
            adpter.removeItem(item);
            adpter.refresh();
            if (adpter.getCount() <= 0) {
                UserManager.getInstance().getCurrentUser().friends.setRequestCount("0");
                close();
            }
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // Closing hides the unread marker and tells NewsNotifier there is no news.
        CoreMessage.getInstance().setUnreadVisible(false);
        NewsNotifier.getInstance().notifyHasNews(false);

        // Saves the remaining request count under a per-user key. This reads the adapter from
        // listView, so it depends on running before releaseViews sets the view to null; before the
        // first page has loaded there is no adapter and the saved count is kept.
        FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
        if (adapter != null) {
            // The key is a fixed prefix followed by the user id, so user "42" is stored under
            // "rms_community_datacache_name_friendship_request_count42".
            PrefUtils.putString(BasePage2.getActivity(), "rms_community_datacache_type",
                    "rms_community_datacache_name_friendship_request_count" + UserManager.getInstance().getCurrentUser().userId, String.valueOf(adapter.getCount()));
        }
    }

}
