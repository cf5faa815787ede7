package com.elmetia.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.FriendSearchPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserProfile;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.ImageCache;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;

/**
 * This class represent item which is showed in FriendSearchPage
 * Its function is to show a friends in a list,and select this friend
 *
 */
public class FriendAddItem extends ListItem
{
	/**save all the selected friends in FriendAddItem*/
	public static ArrayList<UserProfile> selectedFriends = new ArrayList<UserProfile>();
	
	/**current page*/
	private final FriendSearchPage page;
	
	/**
	 * State 0 means not selected, 1 selected, 2 disabled; bindClick reads and changes this value.
	 */
	protected final UserProfile friend;
	
	/**imageloader*/
	private DefaultImageLoader imageLoader;
	
	/**
	 * The constructor
	 * @param theFriend A Profile object
	 * @param thePage 
	 */
	public FriendAddItem(FriendSearchPage thePage,UserProfile theFriend)
	{
		page = thePage;
		friend = theFriend;
		
		ImageLoaderPool pool = ImageLoaderPool.getInstance();
		ImageCache loader = pool.getSmallLoader();
		imageLoader = new DefaultImageLoader(this,loader);
		imageLoader.setPlaceholderResId(DrawableIds.defaultAvatar);
	}

	@Override
	public BaseModel getModel() {
		return null;
	}

	@Override
	public View getView(View convertView, boolean isScrolling)
	{
		ViewHolder holder = null;
		//if the view is null,create a new ViewHolder
		if (convertView == null) 
		{
			Context context = AppContext.getContext();
			convertView = LayoutInflater.from(context).inflate(LayoutIds.friendAddItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			//the view is not null,reuse the holder
			holder = (ViewHolder)convertView.getTag();
		}
		
		bindView(holder,isScrolling);
		bindClick(holder);
			
		return convertView;
	}
	
	//a view holder class
	protected class ViewHolder
	{
		ImageView avatar;
		TextView name;
		ImageView checkIcon;
		RelativeLayout toggleButton;
		TextView statusText;
	}
	
	private ViewHolder createHolder(View view)
	{
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView)view.findViewById(ViewIds.friendAvatar);
		holder.name = (TextView)view.findViewById(ViewIds.friendName);
		holder.checkIcon = (ImageView)view.findViewById(ViewIds.checkIcon);
		// The check icon is made visible because this item always shows selection state.
		holder.checkIcon.setVisibility(View.VISIBLE);
		holder.toggleButton = (RelativeLayout)view.findViewById(ViewIds.toggleButton);
		// The touch feedback listener is attached once, when the holder is created, not on each
		// bind.
		holder.toggleButton.setOnTouchListener(new TouchFeedbackListener());
		holder.statusText = (TextView)view.findViewById(ViewIds.statusText);
		
		return holder;
	}
	
	private void bindView(ViewHolder viewHolder,boolean isScrolling)
	{
		if(friend == null || viewHolder == null)
		{
			return;
		}
		
		//set the avatar
		if(friend.getHeadUrl() != null && !"".equals(friend.getHeadUrl()))
		{
			String avatarurl60 = DefaultImageLoader.sizedUrl(friend.getHeadUrl(), 60, 60);
			imageLoader.loadImageOrCache(avatarurl60, viewHolder.avatar,!isScrolling);
		}
		else
		{
			viewHolder.avatar.setImageResource(DrawableIds.defaultAvatar);
		}
		
		//set the nickname
		viewHolder.name.setText(friend.getNickName());
		
	}
	
	private void bindClick(final ViewHolder viewHolder)
	{
		//the avatar of this friend is clicked
		viewHolder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//build a usermodel, in order create a userprofile page
				UserModel userModel = new UserModel();
				userModel.userId = friend.getUserId();
				
				//create a userprofile page
				BasePage2 userProfilePage = new UserProfilePage(true, userModel);
				page.goNextPage(userProfilePage);
				
			}
		});

		//friend is not selected
		if(friend.getState() == 0)
		{
			viewHolder.checkIcon.setImageResource(DrawableIds.selectOff);
			viewHolder.statusText.setVisibility(View.GONE);
			//click event
			viewHolder.toggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewHolder.checkIcon.setImageResource(DrawableIds.selectOn);
					//mark the friend as selected, and add it to the selected list
					friend.setState(1);
					// selectedFriends is static and shared by every FriendAddItem, so selections
					// stay after the page goes away until someone removes them. Adding is guarded
					// by state 0, which keeps the same friend from being added twice.
					selectedFriends.add(friend);
					// The page is told whether at least one friend is selected; then the list is
					// refreshed so every row rebinds from its state.
					page.onSelectionChanged(selectedFriends.size() > 0);
					getAdapter().refresh();
					
				}
			});
			
		}
		else if(friend.getState() == 1)
		{
			//friend is selected
			viewHolder.checkIcon.setImageResource(DrawableIds.selectOn);
			viewHolder.statusText.setVisibility(View.GONE);
			
			viewHolder.toggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					viewHolder.checkIcon.setImageResource(DrawableIds.selectOff);
					friend.setState(0);
					selectedFriends.remove(friend);
					page.onSelectionChanged(selectedFriends.size() > 0);
					getAdapter().refresh();

				}
			});
		}
		else if(friend.getState() == 2)
		{
			// State 2 shows the disabled icon and status text, and the toggle gets no listener, so
			// tapping does nothing.
			viewHolder.checkIcon.setImageResource(DrawableIds.selectDisabled);
			viewHolder.statusText.setVisibility(View.VISIBLE);
			viewHolder.toggleButton.setOnClickListener(null);
		}
		
	}
}
