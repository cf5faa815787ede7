/*
 * Tab that shows or hides its badge according to SessionManager's new-activity flag. It registers
 * with MessageNotifier on construction and sets the badge at once. refresh checks again only when
 * MessageNotifier has pending changes for this tab.
 */
package com.elmetia.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.core.SessionManager;
import com.elmetia.manager.Changes;
import com.elmetia.manager.MessageNotifier;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.MessageListPagination;

public class ActivityTab extends TabPage implements MessageNotifier.MessageListener {

    public ActivityTab(Activity activity, ViewGroup tabIndicator) {
        super(activity, tabIndicator);
        MessageNotifier.getInstance().register(this);
        // The message-list argument is not used, so null is passed just to set the badge
        // initially.
        onMessagesChanged(null);
    }

    @Override
    protected void refresh() {
        // consumeChanges returns null when nothing is pending, in which case the badge is left as
        // it is.
        Changes changes = MessageNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onMessagesChanged(null);
        }
    }

    @Override
    public boolean onMessagesChanged(MessageListPagination messageList) {
        if (SessionManager.getInstance().hasNewActivity()) {
            tabIndicator.findViewById(AppResources.ViewIds.tabBadge).setVisibility(View.VISIBLE);
        } else {
            tabIndicator.findViewById(AppResources.ViewIds.tabBadge).setVisibility(View.GONE);
        }
        return false;
    }

}
