/*
 * A list row that serves as a clickable invite footer. The constructor inflates the footer layout
 * once, using the current BasePage2 activity. A click anywhere on the inflated view asks the
 * owning FriendsPage to show its invite page. getView ignores the recycled view it is given and
 * always returns that same footer, and getModel reports no model.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.view.View;

import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.FriendsPage;
import com.elmetia.res.AppResources;

public class InviteFooter extends ListItem {

    private View labelView;
    private View footerView;
    private FriendsPage page;

    public InviteFooter(FriendsPage page) {
        this.page = page;
        setup();
    }

    private void setup() {
        createFooter();
    }

    private void createFooter() {
        // The result of getActivity is dereferenced at once, so BasePage2 must already hold an
        // activity when this footer is constructed.
        Activity mActivity = BasePage2.getActivity();
        View inflated = mActivity.getLayoutInflater().inflate(
                AppResources.LayoutIds.inviteFooter, null);
        labelView = inflated.findViewById(AppResources.ViewIds.inviteLabel);
        inflated.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page.showInvitePage();
            }
        });
        footerView = inflated;
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public View getView(View mView, boolean isScrolling) {
        return getFooterView();
    }

    @Override
    public BaseModel getModel() {
        return null;
    }

}
