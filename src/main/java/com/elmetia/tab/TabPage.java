/*
 * Base for the switching tabs. It holds the activity, the indicator view, the tab's index and its
 * page, and makes a click on the indicator ask TabPageManager to select this tab. Subclasses
 * override refresh and onLoad. onShow opens nextPage on top of the tab's page when that page is
 * live, and releasePage closes and drops the page.
 */
package com.elmetia.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.friends.BasePage2;
import com.elmetia.friends.ViewBase;

public class TabPage extends ViewBase {

    protected Activity    activity;

    protected ViewGroup   tabIndicator;

    protected int         tabIndex;

    private BasePage2     page;
    /** A page to open on top of this tab's page when the tab shows. */
    private BasePage2     nextPage;



    /**
     * Maps indices 0 to 3 to resource name strings; any other index returns null.
     */
    public static String getTabName(int index) {
        String result = null;
        switch (index) {
        case 0:
            result = "elmetia_community_switchingtab_home";
            break;
        case 1:
            result = "elmetia_community_switchingtab_topic";
            break;
        case 2:
            result = "elmetia_community_switchingtab_friend";
            break;
        case 3:
            result = "elmetia_community_switchingtab_profile";
            break;
        default:
            break;
        }
        return result;
    }

    public TabPage(Activity activity, ViewGroup tabIndicator) {
        this.activity = activity;
        this.tabIndicator = tabIndicator;
        init();
    }
    
    private void init() {
    	initViews();
    	bindClick();
    }
    
    private void initViews(){
    	
    }
    
    private void bindClick() {
    	tabIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabPageManager.getInstance().selectPage(TabPage.this);
			}
		});
    }
    
    public void onLoad() {
    }

    public BasePage2 getPage() {
        return page;
    }

    public void setPage(BasePage2 page) {
        this.page = page;
    }

    public void releasePage() {
        if (page != null) {
            page.close();
            page = null;
        }
    }

    /**
     * Ready means a page is set and not yet closed; onShow depends on this before opening
     * nextPage.
     */
    public boolean isReady() {
        return page != null && !page.isClosed();
    }

    public BasePage2 getNextPage() {
        return nextPage;
    }

    public ViewGroup getTabIndicator() {
        return tabIndicator;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * tabIndex is 0 until set; getTabNameValue and AvatarTab's selected-tab checks read it.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void onShow() {
        if (isReady() && getNextPage() != null) {
            getPage().goNextPage(getNextPage());
            getPage().startShowAnimation();
        }
    }

    @Override
    public void onHide() {
        // getPage is used without a null check, so a page must be set before the tab is hidden.
        getPage().clearAnimation();
    }

    public String getTabNameValue() {
        return getTabName(tabIndex);
    }

    protected void refresh() {
    }
    
    public void setSelected(boolean selected) {
        if(tabIndicator!=null){
            tabIndicator.setSelected(selected);
        }
    }
    /**
     * 获得tab 图标的选中状态
     * @return 1 选中，2 未选中，0 没有tab 图标
     */
    public int getSelectedState(){
    	return tabIndicator!=null? (tabIndicator.isSelected()? 1 : 2) : 0;
    }
}
