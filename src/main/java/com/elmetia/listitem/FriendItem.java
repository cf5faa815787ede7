/*
 * Shows one friend row in FriendListPage with the friend's avatar and nickname, and opens that
 * friend's UserProfilePage when the row container is tapped. getView reuses a recycled view only
 * when its tag is this class's ViewHolder; bindView then loads a 60x60 avatar through a
 * DefaultImageLoader on the pool's small cache, and bindClick wires the container to log a
 * StatsReporter event before navigating through the page.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.FriendListPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserProfile;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.stats.StatsReporter;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.ImageCache;
import com.elmetia.widget.TouchFeedbackListener;

/**
 * A friend item in FriendListPage
 * 
 *
 */
public class FriendItem extends ListItem
{
	private FriendListPage page;
	
	protected UserProfile friend;
	private DefaultImageLoader imageLoader;
	
	protected class ViewHolder
	{
	    ImageView avatar;
	    TextView name;
	    
	    LinearLayout container;
	}
	
	public FriendItem(FriendListPage page, UserProfile model)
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
	public View getView(View convertView, boolean isScrolling) 
	{
		ViewHolder holder = null;
		// A recycled view tagged with another item's holder, such as TitleItem's, is dropped and a
		// fresh friendItem layout is inflated, so rows of different item types can share one list
		// without a bad cast; the exact-class test rejects subclass holders too.
		if (convertView == null || 
			(convertView.getTag()!=null && !ViewHolder.class.equals(convertView.getTag().getClass())))
		{
			Context context = AppContext.getContext();
			convertView = LayoutInflater.from(context).inflate(LayoutIds.friendItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindView(holder,isScrolling);
		bindClick(holder);
		
		return convertView;
	}

	private ViewHolder createHolder(View view){
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView)view.findViewById(ViewIds.friendAvatar);
		holder.name = (TextView)view.findViewById(ViewIds.friendName);
		
		holder.container = (LinearLayout)view.findViewById(ViewIds.friendContainer);
		// The touch listener is attached once per inflated view here, while the click listener is
		// set again on every bind in bindClick.
		holder.container.setOnTouchListener(new TouchFeedbackListener());
		
		return holder;
	}
	
	private void bindView(ViewHolder viewHolder,boolean isScrolling)
	{
		if(friend == null || viewHolder == null)
		{
			return ;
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

	private void bindClick(ViewHolder viewHolder)
	{
		// Setting the listener on each bind makes a reused container open the profile of the
		// friend now bound, not the one it showed earlier.
		viewHolder.container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserModel userModel = new UserModel();
				// UserProfilePage gets a new UserModel that carries only the user id.
				userModel.userId = friend.getUserId();
				
				StatsReporter.trackEvent(AppContext.getContext(),"elmetia_community_friend_detail", null);
				
				BasePage2 userProfilePage = new UserProfilePage(true, userModel);
				page.goNextPage(userProfilePage);
			}
		});
	}
}
