/*
 * Renders one selectable social-account row with avatar, nickname and a selection icon, for
 * picking up to ten accounts. Selected accounts are kept in the static selectedItems list, shared
 * by every instance, while each account's own state field marks it normal, selected or disabled. A
 * tap flips the state, adds or removes the account in selectedItems and tells the SnsFriendPage
 * whether anything is selected. It then calls notifyDataSetChanged so getView runs again and
 * attaches the listener that fits the new state.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage;
import com.elmetia.friends.SnsFriendPage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.SnsAccount;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;

/**
 * Select user adapter item of the select user list.
 * 
 */
public class SelectableUserItem extends ListItem {
	/**
	 * Store all selected user in a list.
	 */
	public static ArrayList<SnsAccount> selectedItems = new ArrayList<SnsAccount>();

	/**
	 * User model
	 */
	protected SnsAccount userModel;

	/**
	 * The list page
	 */
	private SnsFriendPage listPage;

	/**
	 * Create a list item
	 */
	public SelectableUserItem(SnsAccount selectUser, SnsFriendPage listPage) {
		this.userModel = selectUser;
		this.listPage = listPage;
		ImageCache loader = ImageLoaderPool.getSmallLoader();
		avatarLoader = new DefaultImageLoader(this, loader);
		avatarLoader.setPlaceholderResId(DrawableIds.defaultAvatar);

	}

	private DefaultImageLoader avatarLoader;

	@Override
	public BaseModel getModel() {
		return null;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		View view = convertView;
		SelectableUserViewHolder viewHolder;
		if (view == null) {
			Context context = AppContext.getContext();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			int itemLayout = LayoutIds.selectUserItem;
			view = layoutInflater.inflate(itemLayout, null);
			viewHolder = createHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SelectableUserViewHolder) view.getTag();
		}
		bindData(viewHolder, isScrolling);
		// Reset before the state branches, so a recycled row that last showed a disabled account
		// does not keep the hint visible.
		viewHolder.disabledHint.setVisibility(View.GONE);
		if (userModel.getState() == 0) {
			/* normal state */
			viewHolder.stateIcon.setImageResource(DrawableIds.selectNormal);
			// Captured as final so the anonymous listener can change the icon on this row.
			final SelectableUserViewHolder capturedHolder = viewHolder;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With ten accounts already selected, a tap shows the max-selection toast with
					// 10 formatted into it and leaves this account's state and the list unchanged.
					if (selectedItems.size() >= 10) {
						Context activity = BasePage.getActivity();
						String message = String.format(activity.getResources().getString(StringIds.selectUserMaxFormat),
								10);
						Toast.makeText(BasePage.getActivity(), message, Toast.LENGTH_SHORT).show();
					} else {
						capturedHolder.stateIcon.setImageResource(DrawableIds.selectChecked);
						userModel.setState(1);
						selectedItems.add(userModel);

						// Passes true while at least one account is selected, and false once the
						// list is empty.
						listPage.onSelectionChanged(selectedItems.size() > 0 ? true : false);
						// Rebinding every row makes getView replace this row's listener with the
						// one for the selected state.
						getAdapter().notifyDataSetChanged();
					}
				}
			});
			view.setOnTouchListener(new TouchFeedbackListener());
		} else if (userModel.getState() == 1) {
			/* selected state */
			viewHolder.stateIcon.setImageResource(DrawableIds.selectChecked);
			final SelectableUserViewHolder capturedHolder = viewHolder;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					capturedHolder.stateIcon.setImageResource(DrawableIds.selectNormal);
					userModel.setState(0);
					// ArrayList.remove(Object) drops the first entry equal to this account by
					// equals.
					selectedItems.remove(userModel);

					listPage.onSelectionChanged(selectedItems.size() > 0 ? true : false);
					getAdapter().notifyDataSetChanged();
				}
			});
		} else if (userModel.getState() == 2) {
			/* disabled state */
			viewHolder.stateIcon.setImageResource(DrawableIds.selectDisabled);
			viewHolder.disabledHint.setVisibility(View.VISIBLE);
			// Disabled rows clear the click listener so a tap changes nothing.
			view.setOnClickListener(null);
		}

		return view;
	}

	private SelectableUserViewHolder createHolder(View view) {
		SelectableUserViewHolder viewHolder = new SelectableUserViewHolder();
		viewHolder.avatar = (ImageView) view.findViewById(ViewIds.selectUserAvatar);
		viewHolder.nickname = (TextView) view.findViewById(ViewIds.selectUserNickname);
		viewHolder.stateIcon = (ImageView) view.findViewById(ViewIds.selectUserState);
		viewHolder.disabledHint = (TextView) view.findViewById(ViewIds.selectUserDisabledHint);
		return viewHolder;
	}

	private void bindData(SelectableUserViewHolder viewHolder, boolean isScrolling) {
		if (userModel != null) {
			if (viewHolder != null) {
				// A null or empty avatar URL shows the default avatar; otherwise the URL is passed
				// to the loader as given, without sizedUrl, along with !isScrolling.
				if (userModel.getSnsUser().getAvatarUrl() != null && !"".equals(userModel.getSnsUser().getAvatarUrl())) {
					String loaderImage = userModel.getSnsUser().getAvatarUrl();
					avatarLoader.loadImageOrCache(loaderImage, viewHolder.avatar, !isScrolling);
				} else {
					viewHolder.avatar.setImageResource(DrawableIds.defaultAvatar);
				}
				// The nickname is bound inside the same null checks as the avatar, so a null model
				// or holder leaves both untouched.
				viewHolder.nickname.setText(userModel.getSnsUser().getNickname());
			}
		}
	}

	protected class SelectableUserViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView stateIcon;
		TextView disabledHint;
	}
}
