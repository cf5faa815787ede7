/*
 * Lists the ways to add friends: one row for each SNS plugin that supports "requestFriends" in the
 * current region's set, followed by a fixed "Player" row. The list is built once when the page
 * loads, with no network request. Both paging hooks return false and loadPage does nothing. Each
 * row is a FriendAddFromItem that receives this page along with a type and a display name.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.sns.KTSNS;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChinaRegionHelper;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.FriendAddFromItem;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;

import java.util.ArrayList;

public class SnsFriendsPage extends BasePage implements ResponseListener{

    private ListView listView;
    private String requestAction = "requestFriends";


    public SnsFriendsPage() {
        super(true);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.snsFriendsPage;
    }

    @Override
    protected void bindContent(View parentView) {

    }

    @Override
    protected void loadData() {
        setupPage();
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {
    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
    }

    public void initListView() {
        listView = (ListView) getPageView().findViewById(AppResources.ViewIds.snsFriendsList);
    }

    public void refreshPlugins() {
        loadSnsPlugins();
    }
    
    public void initExtras() {

    }

    public void setupTitleBar() {
        TitleBarInfo titleBarInfo = getTitleBarInfo();
        String title = BasePage2.getActivity().getResources().getString(AppResources.StringIds.snsFriendsTitle);
        titleBarInfo.title = title;
        setTitleBarInfo(titleBarInfo);
    }
    
    private void setupPage() {
        // The list view must be found before refreshPlugins, because showItems sets the adapter on
        // it.
        initListView();
        refreshPlugins();
        setupTitleBar();
        initExtras();
    }

    protected void loadSnsPlugins() {
        // Region 0 selects the "China" plugin set, and any other region selects "International".
        boolean isChina = ChinaRegionHelper.getRegion() == 0;
        Context context = AppContext.getContext();
        ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(context, "requestFriends", isChina?"China":"International");
        showItems(toItems(plugins), 0);
    }

    /**
     * For each plugin, the row type comes from getName and the display text from localizedName. A
     * null plugin list still yields the "Player" row, and two plugins give three rows. The
     * "Player" row always comes last.
     */
    private ArrayList<ListItem> toItems(ArrayList<KTPlugin> plugins) {
        int len = plugins == null ? 0 : plugins.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < len; i++) {
            Context context = AppContext.getContext();
            String snsType = plugins.get(i).getName(context);
            String snsName = plugins.get(i).localizedName(context);
            FriendAddFromItem item = new FriendAddFromItem(this, snsType, snsName);
            items.add(item);
        }

        FriendAddFromItem item = new FriendAddFromItem(this, "Player", "Player");
        items.add(item);
        return items;
    }

    private void showItems(ArrayList<ListItem> addItems, int skip) {
        Activity mActivity = BasePage2.getActivity();
        FriendListAdapter adapter;
        // A new adapter is installed on every call, replacing any earlier rows.
        adapter = new FriendListAdapter(mActivity, listView, addItems);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }
    
    @Override
    public int[] getClickableIds() {
        return null;
    }

    @Override
    public void onResponse(ResponseObject response) {

    }

    @Override
    protected void loadPage() {

    }

    @Override
    protected boolean canFinishLoading() {
        return false;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

}
