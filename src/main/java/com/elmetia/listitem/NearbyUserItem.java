/*
 * Renders one nearby-user row in a list and opens that user's profile when the row is tapped.
 * getView inflates the row layout once per recycled view and caches its child views in a holder
 * stored as the view tag. Each call then rebinds text, badge and avatar from this item's UserModel
 * and reattaches a click listener that belongs to this item. The avatar goes through a
 * DefaultImageLoader built on the shared small loader, with the default avatar as placeholder.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.LoginController;
import com.elmetia.friends.BasePage;
import com.elmetia.friends.PraiseListPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.UserModel;
import com.elmetia.res.AppResources;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;

/**
 * Nearby user
 * 
 */
public class NearbyUserItem extends ListItem {
	private UserModel userModel;
	private BasePage listPage;
	/**
	 * Built once per item in the constructor and used only by bindData.
	 */
	private DefaultImageLoader avatarLoader;

	/**
	 * Create a list item
	 */
	public NearbyUserItem(BasePage listPage, UserModel userModel) {
		this.userModel = userModel;
		this.listPage = listPage;

		// Avatar
		ImageLoaderPool.getInstance();
		ImageCache loader = ImageLoaderPool.getSmallLoader();
		avatarLoader = new DefaultImageLoader(this, loader);
		avatarLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);
	}

	@Override
	public BaseModel getModel() {
		return userModel;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		NearbyUserViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			Context context = AppContext.getContext();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(AppResources.LayoutIds.nearbyUserItem, null);
			viewHolder = createHolder(view);
			view.setTag(viewHolder);
		} else {
			// A recycled convertView must come from this same layout, so its tag is the
			// NearbyUserViewHolder stored when it was first inflated.
			viewHolder = (NearbyUserViewHolder) view.getTag();
		}
		// Both steps run on every call, recycled or not, because a recycled row still carries the
		// previous item's text and click listener.
		bindData(viewHolder, isScrolling);
		bindListeners(viewHolder);
		return view;
	}

	private NearbyUserViewHolder createHolder(View view) {
		NearbyUserViewHolder viewHolder = new NearbyUserViewHolder();
		viewHolder.itemView = view;
		Context context = AppContext.getContext();
		viewHolder.newBadge = (ImageView) view.findViewById(ViewIds.nearbyUserNewBadge);
		viewHolder.avatar = (ImageView) view.findViewById(ViewIds.nearbyUserAvatar);
		viewHolder.nickname = (TextView) view.findViewById(ViewIds.nearbyUserNickname);
		viewHolder.city = (TextView) view.findViewById(ViewIds.nearbyUserCity);
		viewHolder.time = (TextView) view.findViewById(ViewIds.nearbyUserTime);
		viewHolder.distance = (TextView) view.findViewById(ViewIds.nearbyUserDistance);
		viewHolder.cityText = (TextView) view.findViewById(ViewIds.nearbyUserCity);
		return viewHolder;
	}

	private void bindData(NearbyUserViewHolder viewHolder, boolean isScrolling) {

		if (userModel != null) {
			Context context = AppContext.getContext();
			String address = userModel.city;
			viewHolder.city.setText(address);
			viewHolder.nickname.setText(userModel.nickname);
			// When the distance text equals the localized unknown-distance string, the field is
			// left blank instead of showing that string.
			if(userModel.getDistance(context).equals(context.getString(StringIds.distanceUnknown))){
				viewHolder.distance.setText("");
			}else{
				viewHolder.distance.setText(userModel.getDistance(context));
			}
			
      		if(TextUtils.isEmpty(userModel.city)) {
      			viewHolder.cityText.setText("");
      		} else {
      			viewHolder.cityText.setText(userModel.city);
      		}
			
			// show the badge for users updated since the list was last read
			if (LoginController.getInstance().getSession().isLoggedIn() && userModel.updateTime - Long.parseLong(PraiseListPage.lastReadTime) > 0) {
				// Reached only for a logged-in session where updateTime exceeds lastReadTime
				// parsed as a long: updateTime 500 with lastReadTime "400" gives 100 > 0 and shows
				// the badge, while equal values give 0 and hide it.
				viewHolder.newBadge.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newBadge.setVisibility(View.GONE);
			}
			viewHolder.time.setText("" + Tools.formatTime(context, userModel.updateTime));

			// A null or empty headUrl sets the placeholder drawable directly; otherwise the loader
			// gets the URL produced by sizedUrl for 60 by 60 and is passed !isScrolling, so it is
			// told whether the list is scrolling.
			if (!TextUtils.isEmpty(userModel.headUrl)) {
				avatarLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(userModel.headUrl, 60, 60), viewHolder.avatar,
						!isScrolling);
			} else {
				viewHolder.avatar.setImageResource(AppResources.DrawableIds.defaultAvatar);
			}
		}
	}

	private void bindListeners(NearbyUserViewHolder viewHolder) {
		viewHolder.itemView.setOnClickListener(getClickListener());
	}

	private View.OnClickListener clickListener;

	/**
	 * Created lazily on first bind and reused for every later bind of this item; it captures this
	 * item's userModel and listPage, so a recycled row opens the profile of the user it currently
	 * shows.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserProfilePage nextPage = new UserProfilePage(true,
							userModel, false);
					listPage.goNextPage(nextPage);
				}
			};
		}
		return clickListener;
	}

	class NearbyUserViewHolder {
		View itemView;
		ImageView newBadge;
		ImageView avatar;
		TextView nickname;
		TextView city;
		TextView time;
		TextView distance;
		TextView cityText;
	}
}
