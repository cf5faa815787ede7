/*
 * Tab that shows its badge while CoreMessage reports news. It registers with NewsNotifier on
 * construction. refresh reads the news flag again on every call rather than consuming pending
 * changes.
 */
package com.elmetia.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.CoreMessage;
import com.elmetia.manager.NewsNotifier;
import com.elmetia.res.AppResources;

public class NewsTab extends TabPage implements NewsNotifier.NewsListener {

    public NewsTab(Activity activity, ViewGroup tabIndicator) {
        super(activity, tabIndicator);
        NewsNotifier.getInstance().register(this);
    }

    @Override
    protected void refresh() {
        this.onNewsChanged(CoreMessage.getInstance().hasNews());
    }

    @Override
    public boolean onNewsChanged(boolean newsChanged) {
        // True shows the tabBadge view; false hides it with GONE, so it takes no space.
        if (newsChanged) {
            tabIndicator.findViewById(AppResources.ViewIds.tabBadge).setVisibility(View.VISIBLE);
        } else {
            tabIndicator.findViewById(AppResources.ViewIds.tabBadge).setVisibility(View.GONE);
        }
        return false;
    }

}
