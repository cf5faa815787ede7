/*
 * Builds a standalone leaderboard list view rather than a page subclass. The constructor inflates
 * the layout, finds the ListView and immediately requests the first page of ranked users for the
 * current user. Each request sends cursor and pageSize 20. Unless isDestroyed, the response is
 * handled on the UI thread: it loads a 60×60 title icon, replaces the whole list with new rows, a
 * footer and possibly a header, then stores the previous and next cursors. loadNextPage and
 * loadPrevPage copy one stored cursor into cursor and request again, so each page replaces the one
 * before.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.api.ApiClient;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.LeaderboardItemAdapter;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.RankUser;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.LeaderboardPagination;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.ui.ErrorToast;
import com.elmetia.ui.InviteFooter;
import com.elmetia.ui.LeaderboardFooter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 话题排行列表页面<br>
 * 
 */
public class TopicListPage2 {
    private LeaderboardFooter footer;
    private InviteFooter header;

    private ListView listView;
    private View rootView;

    private String leaderboardId;
    private String leaderboardType;

    /**
     * cursor starts at -1, is sent as the string "-1" on the first request and is tested in
     * showItems. prevCursor and nextCursor hold the values from the last non-null response.
     */
    private final int pageSize = 20;
    private int prevCursor = 0;
    private int nextCursor = 0;
    private int cursor = -1;

    private boolean destroyed;

    /**
     * 构造函数
     * 
     * @param leaderboardId
     */
    public TopicListPage2(String leaderboardId, String leaderboardType) {
        Activity mActivity = BasePage2.getActivity();
        destroyed = false;
        this.leaderboardId = leaderboardId;
        this.leaderboardType = leaderboardType;
        rootView = mActivity.getLayoutInflater().inflate(AppResources.LayoutIds.leaderboard_list, null);
        init();

    }

    public View getView() {
        return rootView;
    }

    private void init() {
        bindViews();
        setup();
    }

    /**
     * 绑定控件
     */
    public void bindViews() {
        listView = (ListView) getView().findViewById(AppResources.ViewIds.leaderboard_list_view);
    }

    /**
     * 初始化
     */
    public void setup() {
        // requestList reads cursor and needs a current user, because getCurrentUser().getId() is
        // called without a null check.
        requestList();
        initComponents();
    }

    private void initComponents() {
        if (footer == null) {
            footer = new LeaderboardFooter(leaderboardId, this);
        }
        if (header == null) {
            header = new InviteFooter(this);
        }
    }

    /**
     * 请求数据
     */
    protected void requestList() {
        final Activity mActivity = BasePage2.getActivity();
        ApiClient.getInstance().fetchLeaderboard(String.valueOf(AppConfig.gameId),
                UserManager.getInstance().getCurrentUser().getId(), leaderboardId, leaderboardType,
                String.valueOf(cursor), String.valueOf(pageSize), new ResponseListener() {
                    @Override
                    public void onResponse(final ResponseObject responseObject) {
                        // Skipped once isDestroyed returns true; the UI work is posted to the
                        // activity's main thread.
                        if (!isDestroyed()) {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LeaderboardPagination pagination = null;
                                    if (responseObject.isSuccess()) {
                                        pagination = (LeaderboardPagination) responseObject.getResult();
                                        if (pagination != null) {
                                            loadTitleImage(pagination.getLeaderboardIcon());
                                            showItems(pagination.getLeaderboards());
                                        }
                                    } else {
                                        KTLog.e("YpTopicListPage", "setEvent failed, errorCode = "
                                                + responseObject.getErrorCode());
                                        ErrorToast.handleError(mActivity, responseObject.getErrorCode());
                                    }
                                    // Runs even on failure; a null pagination leaves the footer
                                    // and both cursors unchanged.
                                    updatePaging(pagination);
                                }

                            });

                        }

                    }
                });

    }

    private void updatePaging(LeaderboardPagination pagination) {
        if (pagination != null) {
            // update more button
            if (pagination.getTotal() > pageSize && pagination.getTotal() > cursor + pageSize) {
                footer.showMore();

            } else {
                footer.hideMore();
            }
            // update cursor
            prevCursor = pagination.getPreviousCursor();
            nextCursor = pagination.getNextCursor();
        }
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Requests the page at the next cursor from the last response; the result replaces the
        // current rows instead of appending.
        cursor = nextCursor;
        requestList();
        HashMap<String, String> state = new HashMap<String, String>();
        state.put("leaderboardPaging", "down");
    }

    /**
     * 加载上一页
     */
    public void loadPrevPage() {
        // Same as loadNextPage but with the previous cursor, so the list steps back one page.
        cursor = prevCursor;
        requestList();
        HashMap<String, String> state = new HashMap<String, String>();
        state.put("leaderboardPaging", "up");
    }

    /**
     * 加载标题图
     * 
     * @param titleImg
     */
    private void loadTitleImage(String titleImg) {
        // A null or empty icon URL skips loading; the bitmap is applied only while the view is not
        // destroyed.
        if (titleImg == null || "".equals(titleImg))
            return;
        final ImageView titleImage = (ImageView) getView().findViewById(AppResources.ViewIds.leaderboard_title_image);
        ImageLoaderPool.getInstance().getSmallLoader()
                .load(DefaultImageLoader.sizedUrl(titleImg, 60, 60), new BitmapLoadListener() {

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null && !isDestroyed()) {
                            titleImage.setImageBitmap(bitmap);
                        }

                    }
                });

    }

    private ArrayList<ListItem> toItems(ArrayList<RankUser> models) {
        int len = models == null ? 0 : models.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        ListItem item;
        RankUser tm;
        for (int i = 0; i < len; i++) {
            tm = models.get(i);
            item = new LeaderboardItemAdapter(tm);
            items.add(item);
        }
        return items;
    }

    /**
     * Rebuilds the rows from scratch for every response, and the footer is always the last row.
     */
    private void showItems(ArrayList<RankUser> models) {
        // 转Items
        ArrayList<ListItem> items = toItems(models);
        // footer
        items.add(footer);

        // showItems
        listView.setAdapter(null);
        int selection = 0;
        // The header goes first when cursor > 0, or on the first request when nextCursor exceeds
        // pageSize (e.g. nextCursor 40 after cursor -1). Selection 1 then scrolls past it so the
        // first ranked row is at the top.
        if (cursor > 0 || (cursor == -1 && nextCursor > pageSize)) {
            items.add(0, header);
            selection = 1;
        }
        FriendListAdapter adapter = new FriendListAdapter(BasePage2.getActivity(), listView, items);
        listView.setAdapter(adapter);
        listView.setSelection(selection);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

}
