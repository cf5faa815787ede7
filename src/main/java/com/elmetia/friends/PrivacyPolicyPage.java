/*
 * Shows a privacy policy text handed in by the caller: the constructor stores it, bindContent puts
 * it into the text view of the privacy_policy layout, and releaseViews drops it, while loadData
 * fetches nothing.
 */
package com.elmetia.friends;

import android.view.View;
import android.widget.TextView;

import com.elmetia.res.AppResources;

/**
 * privacy page
 */
public class PrivacyPolicyPage extends BasePage2 {
    private String description;

    public PrivacyPolicyPage(String des) {
        super(true);
        description = des;
    }

    @Override
    protected void bindContent(View view) {
        TextView tv = (TextView) view.findViewById(AppResources.ViewIds.privacy_policy_text);
        tv.setText(description);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.privacy_policy;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
    }

    @Override
    protected void loadData() {
        // do nothing
    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
        // Once the text is released, a later bindContent would set null text.
        description = null;
    }

    @Override
    public int[] getClickableIds() {
        return null;
    }
}
