package com.elmetia.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.SuggestedFriendsPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserProfile;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.ImageCache;

import java.util.ArrayList;

/**
 * The item in SuggestedFriendsPage, a user can select several friends. 
 *
 */
public class FriendSelectItem extends ListItem
{
	protected final UserProfile friend;
	
	private final SuggestedFriendsPage page;
	
	private DefaultImageLoader imageLoader;
	
	
	
	/**
	 * Uses the shared small-image engine, with the default avatar as placeholder.
	 */
	public FriendSelectItem(SuggestedFriendsPage page, UserProfile model)
	{
		this.page = page;
		this.friend = model;
		
		ImageLoaderPool pool = ImageLoaderPool.getInstance();

		ImageCache smallLoader = pool.getSmallLoader();
		imageLoader = new DefaultImageLoader(this, smallLoader);
		imageLoader.setPlaceholderResId(DrawableIds.defaultAvatar);
	}

	@Override
	public BaseModel getModel() 
	{
		return null;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		
		ViewHolder holder = null;
		//if the view is null,create a new ViewHolder
		if (convertView == null) 
		{
			Context context = AppContext.getContext();
			convertView = LayoutInflater.from(context).inflate(LayoutIds.friendSelectItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			//the view is not null,reuse the holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindView(holder,isScrolling);
		bindClick(holder);
		
		return convertView;
	}

	protected class ViewHolder {
		ImageView avatar;
		TextView name;
		CheckBox checkBox;
		LinearLayout container;
	}
	
	private ViewHolder createHolder(View view)
	{
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView)view.findViewById(ViewIds.friendAvatar);
		holder.name = (TextView)view.findViewById(ViewIds.friendName);
		holder.checkBox = (CheckBox)view.findViewById(ViewIds.checkBox);
		holder.container = (LinearLayout)view.findViewById(ViewIds.friendContainer);
		
		return holder;
	}
	
	/** The friend is selected by default on the row's first bind only, not again after unticking. */
	private boolean selectedByDefault;

	private void bindView(ViewHolder viewHolder,boolean isScrolling)
	{
		//default select all the friends; the box shows whether the page still holds this one.
		viewHolder.checkBox.setChecked(false);
		if (!selectedByDefault) {
			selectedByDefault = true;
			page.selectUser(friend);
		}
		if(friend == null || viewHolder == null)
		{
			return ;
		}
		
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
		// The box ends up checked only if this friend's id is in the page's selected ids. With an
		// empty list the loop never runs and the box stays unchecked from the line above.
		ArrayList<String> selectFriends = page.getSelectedIds();
		for(int i = 0 ;i < selectFriends.size();i++)
		{
			viewHolder.checkBox.setChecked(false);
			String userId = selectFriends.get(i);
			// A friend with a null user id would throw here.
			if(friend.getUserId().equals(userId))
			{
				viewHolder.checkBox.setChecked(true);
				break;
			}
		}
		
	}
	
	
	private void bindClick(final ViewHolder viewHolder)
	{
		viewHolder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				UserModel userModel = new UserModel();
				userModel.userId = friend.getUserId();
				
				BasePage2 userProfilePage = new UserProfilePage(true, userModel);
				page.goNextPage(userProfilePage);
			}
		});

		viewHolder.container.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				// The checkbox's current state decides whether to deselect or select, and the page
				// list and friend state are changed to match.
				boolean ischecked = viewHolder.checkBox.isChecked();
				if(ischecked)
				{
					viewHolder.checkBox.setChecked(false);
					page.deselectUser(friend);
					friend.setState(0);
				}
				else
				{
					viewHolder.checkBox.setChecked(true);
					page.selectUser(friend);
					friend.setState(1);
				}
			}
		});
	}

}
