/*
 * Shows users suggested by the server as selectable rows, and sends friend requests to every
 * selected user when the title-bar button is pressed. Rows are FriendSelectItem objects that
 * receive this page, and selectUser and deselectUser keep selectedIds up to date. After the
 * requests succeed, the per-user first-login flag is set to "0" and FriendListPage opens. That
 * flag is the same key FriendsHomePage reads to choose between suggestions and the other friend
 * pages.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvotec.util.PrefUtils;
import com.elmetia.api.ApiClient;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.FriendSelectItem;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserProfile;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.UserListPagination;

import java.util.ArrayList;

public class SuggestedFriendsPage extends BasePage {

    private ListView listView;
    /**
     * Holds user ids in selection order. The list is not checked for duplicates, and remove drops
     * only the first matching id. getSelectedIds returns this same list rather than a copy.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private final int pageSize = 20;

    public SuggestedFriendsPage() {
        super(true);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.suggestedFriendsPage;
    }

    @Override
    protected void bindContent(View parentView) {

    }

    @Override
    protected void loadData() {
        setupViews();
    }

    private void setupViews() {
        initListView();
        // Suggestions come from a single request with no paging, which matches both paging hooks
        // returning false.
        loadSuggestionsOnce();
        setupEmptyState();
        setupTitleBar();
    }

    public void initListView(){
        listView = (ListView) getPageView().findViewById(AppResources.ViewIds.suggestedFriendsList);
    }

    private void loadSuggestionsOnce() {
        loadSuggestions();
    }

    private void setupEmptyState() {
    }

    private void setupTitleBar() {
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        String title = BasePage2.getActivity().getResources().getString(AppResources.StringIds.suggestedFriendsTitle);
        titleBarInfo.title = title;
        // The right button sends requests for the current selection. With nothing selected,
        // pressing it does nothing.
        setRightButton(AppResources.DrawableIds.sendRequestIcon, AppResources.DrawableIds.sendRequestBackground, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFriendRequests();
            }
        });
        titleBarInfo.leftIconRes = 0;
        setTitleBarInfo(titleBarInfo);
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
    public int[] getClickableIds() {
        return null;
    }

    /**
     * Failures, null results and responses that arrive after the page has closed all leave the
     * list as it is, and no message is shown.
     */
    protected void loadSuggestions() {
        ApiClient.getInstance().getSuggestedFriends(AppConfig.gameId + "",
                UserManager.getInstance().getToken(), new ResponseListener() {
            @Override
            public void onResponse(final ResponseObject response) {
                if (!isClosed() && response.isSuccess()) {
                    UserListPagination pagination = (UserListPagination) response.getResult();
                    if (pagination != null) {
                        ArrayList<UserProfile> models = pagination.getUsers();
                        showItems(toItems(models), 0);
                    }
                }
            }
        });
    }

    private ArrayList<ListItem> toItems(ArrayList<UserProfile> users) {
        // A null user list gives an empty list of rows.
        int len = users == null ? 0 : users.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < len; i++) {
            FriendSelectItem item = new FriendSelectItem(this, users.get(i));
            items.add(item);
        }
        return items;
    }

    private void showItems(ArrayList<ListItem> addItems, int skip) {
        Activity mActivity = BasePage2.getActivity();
        // Each call installs a new adapter, so a second load replaces the rows instead of adding
        // to them.
        FriendListAdapter adapter = new FriendListAdapter(mActivity, listView, addItems);
        listView.setAdapter(adapter);
    }

    public void selectUser(UserProfile item) {
        selectedIds.add(item.getUserId());
    }

    public void deselectUser(UserProfile item) {
        selectedIds.remove(item.getUserId());
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    protected void loadPage() {

    }

    /**
     * Joins the selected ids with commas and drops the trailing comma. For example, ["7", "9"]
     * builds "7,9," and then sends "7,9". All ids go out in one addFriends call.
     */
    private void sendFriendRequests() {
        if (selectedIds.size()>0){
            String userIds = "";
            for (String uid : selectedIds) {
                userIds += uid + ",";
            }
            if (userIds.length() > 0) {
                userIds = userIds.substring(0, userIds.length() - 1);
            }
            ApiClient.getInstance().addFriends(String.valueOf(AppConfig.gameId),
                    UserManager.getInstance().getToken(), userIds,
                    new ResponseListener() {
                        @Override
                        public void onResponse(final ResponseObject response) {
                            // On success the selection is cleared, the first-login flag is reset,
                            // and FriendListPage opens. On failure only a toast appears and the
                            // selection is kept, so pressing the button again resends the same
                            // ids.
                            if (response.isSuccess()) {
                                selectedIds.clear();
                                PrefUtils.putString(BasePage2.getActivity(), "rms_community_datacache_type",
                                        "rms_community_datacache_name_change_isfrist_login" + UserManager.getInstance().getCurrentUser().userId, "0");

                                goNextPage(new FriendListPage());
                            } else {
                                String error = ErrorMessages.getMessage(response);
                                Toast.makeText(BasePage2.getActivity(), error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }

    }

}
