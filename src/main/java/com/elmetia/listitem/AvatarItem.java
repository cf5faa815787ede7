/*
 * Builds the small avatar row for a UserModel. getView inflates the avatarItem layout only when no
 * view is passed in, keeps its ImageView in a ViewHolder stored as the view's tag, and reloads the
 * avatar on every call. The image is the user's headUrl asked for at 60x60, fetched through a
 * DefaultImageLoader bound to this item and the pool's shared small cache; the default avatar is
 * shown when no URL is set.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.UserModel;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.ImageCache;

/**
 * The small avatar item
 */
public class AvatarItem extends ListItem
{
	protected UserModel model;
	
	private DefaultImageLoader imageLoader;
	/**
	 * Keeps the looked-up ImageView so findViewById runs only when a view is first inflated, not
	 * each time it is recycled.
	 */
	protected class ViewHolder
	{
	    ImageView avatar;
	}
	
	public AvatarItem(UserModel model)
	{
		this.model = model;
		ImageCache smallLoader = ImageLoaderPool.getSmallLoader();
		imageLoader = new DefaultImageLoader(this, smallLoader);
		// The placeholder is the same drawable that loadImage sets when the model has no headUrl.
		imageLoader.setPlaceholderResId(DrawableIds.defaultAvatar);
	}
	

	@Override
	public BaseModel getModel()
	{
		return model;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) 
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			Context context = AppContext.getContext();
			convertView = LayoutInflater.from(context).inflate(LayoutIds.avatarItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else 
		{
			// A recycled view must carry an AvatarItem.ViewHolder tag; any other tag type throws
			// ClassCastException on this cast.
			holder = (ViewHolder) convertView.getTag();
		}
		loadImage(holder,isScrolling);
		bindHolder(holder);
		return convertView;
	}

	private ViewHolder createHolder(View view){
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView)view.findViewById(ViewIds.avatarImage);
		return holder;
	}
	
	private void loadImage(ViewHolder viewHolder,boolean isScrolling)
	{
		if(model == null || viewHolder == null)
		{
			return;
		}
		
		// TextUtils.isEmpty treats null and "" alike, so either one skips the loader and sets the
		// default avatar directly, overwriting whatever a recycled view showed.
		if (!TextUtils.isEmpty(model.headUrl))
		{
			String avatarurl60 = DefaultImageLoader.sizedUrl(model.headUrl, 60, 60);
			// The third argument is the negation of isScrolling, so a bind that happens while the
			// list scrolls passes false.
			imageLoader.loadImageOrCache(avatarurl60, viewHolder.avatar,!isScrolling);
		}
		else
		{
			viewHolder.avatar.setImageResource(DrawableIds.defaultAvatar);
		}
	}
	
	private void bindHolder(ViewHolder viewHolder)
	{
		
	}
	
	
	
	
}
