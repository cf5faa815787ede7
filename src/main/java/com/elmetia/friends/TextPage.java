/*
 * Shows one fixed text: the constructor stores it, bindContent places it in the descriptionText
 * view of the text_page layout, and releaseViews drops it. The page has no clickable ids and loads
 * no data.
 */
package com.elmetia.friends;

import android.view.View;
import android.widget.TextView;

import com.elmetia.res.AppResources;

public class TextPage extends BasePage2 {
	private String description;
	public TextPage(String describe) {
		super(true);
		this.description = describe;
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.text_page;
	}

	@Override
	protected void bindContent(View parentView) {
		TextView tv = (TextView) parentView.findViewById(AppResources.ViewIds.descriptionText);
		tv.setText(description);
	}

	@Override
	public void onVisibilityChanged(boolean isDisplay) {
		super.onVisibilityChanged(isDisplay);
	
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void releaseViews() {
		super.releaseViews();
		description = null;
	}
	
	@Override
	public int[] getClickableIds() {
		return null;
	}

}
