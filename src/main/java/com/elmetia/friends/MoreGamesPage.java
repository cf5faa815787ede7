/*
 * Shows a pageable list of games fetched with fetchChannelFeatures for the configured game and
 * channel. bindContent binds paging to the list, shows any cached GameListPagination at once, then
 * shows loading and requests the current page. onResponse forwards request type 90301 to the page
 * Handler, and handleMessage turns the result into CrossPromotionItemAdapter rows. The first page
 * replaces the list and its adapter; later pages are appended to games and the adapter is
 * refreshed.
 */
package com.elmetia.friends;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.GameIconItem;
import com.elmetia.listitem.CrossPromotionItemAdapter;
import com.elmetia.manager.DataCacheManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.GameSummary;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.GameListPagination;
import com.elmetia.ui.ErrorToast;

import java.util.ArrayList;

public class MoreGamesPage extends BasePage implements ResponseListener {

    /**
     * Row list handed to a new adapter on the first page; later pages add to it, and releaseViews
     * sets it to null.
     */
    private ArrayList<ListItem> games;

    public MoreGamesPage() {
        super(false);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.more_games;
    }

    @Override
    protected void bindContent(View rootView) {
        ListView ls = (ListView)rootView.findViewById(AppResources.ViewIds.more_games_list);
        bindPaging(ls);
        // Cached rows are shown before the network request, so the list is not blank while
        // loading.
        loadCachedData();
        showLoading();
        loadPage();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {

    }

    private void loadCachedData() {
        // load cached data
        GameListPagination pagination = DataCacheManager.getActivityInfo(getActivity());
        if (pagination != null) {
            applyPagination(pagination);
        }
    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
        games = null;
    }

    @Override
    protected void loadPage() {
        ApiClient.getInstance().fetchChannelFeatures(AppConfig.gameId, 
                CoreConfig.channelId, this);
    }
    


    /**
     * Each row gets its index within this batch, so numbering restarts at 0 on every page; a null
     * list yields no rows.
     */
    private ArrayList<ListItem> toItems(ArrayList<GameSummary> models) {
        int len = models == null ? 0 : models.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        GameIconItem item;
        for (int i = 0; i < len; i++) {
            item = new CrossPromotionItemAdapter(models.get(i), i);
            items.add(item);
        }
        return items;
    }

    private void applyPagination(GameListPagination pagination) {
        ArrayList<GameSummary> models = pagination.getGames();

        // 数据转Items
        ArrayList<ListItem> items = toItems(models);

        // Cached data always goes in as page 0.
        appendItems(items, 0);
    }

    /**
     * The first page builds a new adapter over addItems. Any other page ties each new item to the
     * list's existing adapter, adds it to games, then calls refresh once.
     */
    private void appendItems(ArrayList<ListItem> addItems, int page) {
        ListView ls = (ListView)getPageView().findViewById(AppResources.ViewIds.more_games_list);

        if (isFirstPage(page)) {
            games = addItems;
            FriendListAdapter adapter = new FriendListAdapter(getActivity(), ls, games);
            ls.setAdapter(adapter);
        } else {
            FriendListAdapter adapter = FriendListAdapter.getAdapter(ls);
            int len = addItems == null ? 0 : addItems.size();
            ListItem item;
            for (int i = 0; i < len; i++) {
                item = addItems.get(i);
                item.setAdapter(adapter);
                games.add(item);
            }
            adapter.refresh();
        }
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    protected boolean canFinishLoading() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // A response that arrives after the page closed is dropped without touching any view.
            if (!isClosed()) {
                ResponseObject responseObject = (ResponseObject)msg.obj;
                int curPage = getCurrentPage();
                hideLoading();
                // The loading and pull-to-refresh indicators stop whatever the outcome.
                getPullRefreshView().stopRefresh();

                GameListPagination pagination = null;
                if (responseObject.isSuccess()) {
                    pagination = (GameListPagination)responseObject.getResult();
                    if (pagination != null) {
                        // 数据转Items
                        ArrayList<GameSummary> models = pagination.getGames();
                        ArrayList<ListItem> items = toItems(models);

                        appendItems(items, curPage);
                    }
                } else {
                    KTLog.e("YpMoreGamesListPage", "postRequestStoreData failed, errorCode = "
                            + responseObject.getErrorCode());
                    ErrorToast.handleError(getActivity(), responseObject.getErrorCode());
                }

                // onLoadComplete runs on success and failure alike; pagination stays null when the
                // call failed or returned no result.
                onLoadComplete(pagination, !responseObject.isSuccess(), 15);
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onResponse(ResponseObject responseObject) {
        if (responseObject != null) {
            switch (responseObject.getRequestType()) {
            // Only this request type is forwarded. handleMessage expects message what 0 with the
            // ResponseObject in msg.obj, and does the view work on the handler's thread.
            case 90301: {
                Handler handler = getHandler();
                Message message = handler.obtainMessage(0, responseObject);
                handler.sendMessage(message);
                break;
            }
            default:
                break;
            }
        }

    }

    @Override
    public void onPullRefresh() {
        super.onPullRefresh();
        refresh();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public int[] getClickableIds() {
        return new int[] {AppResources.ViewIds.backButton};
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIds.backButton) {
            close();
        }
        
    }

}
