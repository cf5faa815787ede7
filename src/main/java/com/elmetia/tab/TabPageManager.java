/*
 * Coordinates a row of tab indicators and one content area. Tabs are registered in order, and
 * switching to a tab builds its content page through a PageFactory when needed, hides the old tab,
 * closes other pages through PageManager, then shows the new one. A single shared instance holds
 * the tab list and the index of the shown tab, and init must run before addPage because it
 * supplies the parent views. onResume consumes pending refresh changes and asks every tab to
 * refresh, while reset drops all state and the instance itself.
 */
package com.elmetia.tab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.elmetia.stats.StatsReporter;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PageManager;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.Changes;
import com.elmetia.manager.RefreshNotifier;
import com.elmetia.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TabPageManager implements RefreshNotifier.RefreshListener
{
    private static TabPageManager instance;

    private ViewGroup tabIndicatorParent;

    private ViewGroup contentParent;

    /**
     * Pairs a registered tab with a flag that switchPage and reattach set when that tab is shown.
     */
    class TabInfo
    {
        TabPage page;
        boolean selected;
    }

    private ArrayList<TabInfo> tabs;

    /**
     * Stays -1 while no tab is shown; getPageAt then returns null, so getCurrentPage is null too.
     */
    private int currentIndex = -1;

    private PageFactory pageFactory;

    private TabPageManager()
    {

    }

    public void init(Context context, ViewGroup tabParent, ViewGroup contentParent)
    {
        this.tabIndicatorParent = tabParent;
        this.contentParent = contentParent;

        // Registers with RefreshNotifier, whose pending changes onResume later consumes for this
        // listener.
        RefreshNotifier.getInstance().addListener(this);
    }

    public void setPageFactory(PageFactory builder)
    {
        this.pageFactory = builder;
    }

    public static TabPageManager getInstance()
    {
        if (instance == null)
        {
            instance = new TabPageManager();
        }
        return instance;
    }

    public void addPage(TabPage page)
    {
        // A tab's index is its position at registration: the first tab added gets 0 and the third
        // gets 2. selectIndex and getPageAt rely on this matching the list order.
        page.setTabIndex(getTabs().size());

        TabInfo info = new TabInfo();
        info.selected = false;
        info.page = page;
        getTabs().add(info);

        tabIndicatorParent.addView(page.getTabIndicator());
    }

    private ArrayList<TabInfo> getTabs()
    {
        if (tabs == null)
        {
            tabs = new ArrayList<TabInfo>();
        }
        return tabs;
    }

    public void showPage(TabPage page)
    {
        selectPage(page);
    }

    private void switchPage(TabPage page)
    {
        int index = page.getTabIndex();
        // Selecting the tab already shown only logs the states; nothing is rebuilt or shown again.
        if (index == currentIndex)
        {
            // already showing this tab
            logTabOrder();
            return;
        }
        for (TabInfo tab : tabs)
        {
            if (tab.page != page)
            {
                tab.page.setSelected(false);
            }
        }

        // A content page is built only when the tab has none or its page reports closed, and only
        // if a factory is set; otherwise the existing page is reused.
        if ((page.getPage() == null || page.getPage().isClosed()) && pageFactory != null)
        {
            BasePage2 contentPage = pageFactory.createPage(index);
            page.setPage(contentPage);
        }
        // The previous tab is hidden before other pages are closed; with currentIndex at -1 there
        // is no previous tab to hide.
        if (currentIndex >= 0)
        {
            TabPage curPage = getCurrentPage();
            curPage.onHide();
        }
        PageManager.closeAllExcept(page.getPage());

        // The index is updated before loadAllPages() and clearContent() so the selected flag and
        // showIn target the new tab.
        currentIndex = page.getTabIndex();
        page.setSelected(true);
        loadAllPages();
        clearContent();
        getTabs().get(currentIndex).selected = true;
        page.getPage().showIn(contentParent);
        page.onShow();

        onTabChanged(currentIndex);

        String name = page.getTabNameValue();
        // A stats event named after the tab is sent only for a non-empty name and while
        // CoreConfig.enabled is true.
        if (name != null && name.length() > 0 && CoreConfig.enabled)
        {
            StatsReporter.trackEvent(AppContext.getContext(), page.getTabNameValue(), null);
        }
        if (currentIndex == 4)
        {

            if (UserProfilePage.ownProfileReady && CoreConfig.enabled && UserManager.getInstance().getCurrentUser() != null)
            {

            }
        }

        logTabOrder();
    }

    private void clearContent()
    {
        contentParent.removeAllViews();
    }

    public void selectIndex(int index)
    {
        int len = getTabs().size();
        // An index at or past the tab count is ignored.
        if (index < len)
        {
            TabInfo tab = getTabs().get(index);
            showPage(tab.page);
        }
    }

    public void reattach(Activity activity, BasePage2 page)
    {
        // Repeats the showing steps of switchPage for the current tab, then forwards the given
        // page to that tab's content page through goNextPage. currentIndex must point at a shown
        // tab.
        loadAllPages();
        clearContent();
        getTabs().get(currentIndex).selected = true;
        getTabs().get(currentIndex).page.getPage().showIn(contentParent);
        getTabs().get(currentIndex).page.onShow();
        onTabChanged(currentIndex);
        getTabs().get(currentIndex).page.getPage().goNextPage(page);
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public TabPage findPage(Class pageClazz)
    {
        if (this.tabs != null)
        {
            for (TabInfo info : tabs)
            {
                // Matches the given class or any subclass, and returns the first such tab in
                // registration order, or null when none matches or no tab was added.
                if (pageClazz.isAssignableFrom(info.page.getClass()))
                    return info.page;
            }
        }
        return null;
    }

    public TabPage getCurrentPage()
    {
        return getPageAt(this.currentIndex);
    }

    public TabPage getPageAt(int index)
    {
        TabPage page = null;
        int len = getTabs().size();
        if (index >= 0 && len > index)
        {
            page = getTabs().get(index).page;
        }
        return page;
    }

    public void selectPage(TabPage page)
    {
        switchPage(page);
    }

    private void onTabChanged(int tabIndex)
    {
    }

    @Override
    public boolean onRefresh()
    {
        TabPage currentPage = getCurrentPage();
        if (currentPage == null)
            return false;
        if (currentIndex == 4)
        {

            if (UserProfilePage.ownProfileReady && CoreConfig.enabled && UserManager.getInstance().getCurrentUser() != null)
            {

                HashMap<String, String> values = new HashMap<String, String>();
                values.put("from", "self");
            }
        }
        return false;
    }

    public void logTabOrder()
    {
        if (tabs != null)
        {
            // Builds one line of each tab's selected state, separated by spaces in tab order, and
            // logs it at verbose level.
            StringBuffer buf = new StringBuffer();
            for (TabInfo info : tabs)
            {
                buf.append(info.page.getSelectedState()).append(' ');
            }
            Log.v("TabPage", buf.toString(), null);
        }
    }

    public void onResume()
    {
        // check refresh msg
        Changes val = RefreshNotifier.getInstance().consumeChanges(this);
        // Pending changes trigger onRefresh first; every registered tab is then refreshed whether
        // or not changes were pending.
        if (val != null)
        {
            onRefresh();
        }
        if (tabs != null)
        {
            for (TabInfo info : tabs)
            {
                if (info.page != null)
                {
                    info.page.refresh();
                }
            }
        }
    }

    public void releasePages()
    {
        ArrayList<TabInfo> tabs = getTabs();
        for (TabInfo tabInfo : tabs)
        {
            TabPage page = tabInfo.page;
            page.releasePage();
        }
        // With the index reset, the next switchPage neither treats a tab as already shown nor
        // hides a released page; the tab list itself is kept.
        currentIndex = -1;
    }

    public void reset()
    {
        currentIndex = -1;
        contentParent = null;
        pageFactory = null;
        this.tabIndicatorParent = null;
        if (tabs != null)
        {
            tabs.clear();
            tabs = null;
        }
        // With the instance cleared, the next getInstance creates a new manager, which then needs
        // init and addPage again.
        instance = null;
    }

    private void loadAllPages()
    {
        int len = getTabs().size();
        for (int i = 0; i < len; i++)
        {
            TabInfo info = getTabs().get(i);
            // onLoad runs for every tab, not just the selected one, on each switch and reattach.
            info.page.onLoad();
        }
    }

    public interface PageFactory
    {
        BasePage2 createPage(int index);
    }
}
