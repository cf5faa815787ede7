/*
 * One cell of a horizontal topic gallery: a topic photo, the creator's avatar and the topic text,
 * where tapping the avatar opens the creator's profile. The four-argument constructor creates two
 * loaders, a small-cache avatar loader with a default-avatar placeholder and a medium-cache photo
 * loader. It also derives the cell width from the parent. The five-argument constructor replaces
 * that width and sets the height. getView applies both sizes to freshly inflated layouts before
 * binding, and getModel converts the Topic into a TopicModel.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserModel;
import com.elmetia.res.AppResources;
import com.elmetia.res.AppResources.Drawables;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.HorizontalListView;

import java.util.ArrayList;

public class TopicGalleryItem extends ListItem
{

	private Topic model;

	private DefaultImageLoader photoLoader;
	private DefaultImageLoader thumbLoader;

	private ViewGroup parentView;

	private int itemHeight;
	private int itemWidth;
	BasePage2 previousPage;
	class GalleryItemHolder
	{
		public ImageView photo;
		public ImageView icon;
		public TextView label;
	}

	// for topic model
	public TopicGalleryItem(Topic imageModel, BasePage2 ypHotPage, ViewGroup parentView, int itemW)
	{
		this();
		this.model = imageModel;
		this.parentView = parentView;
		previousPage = ypHotPage;

		// Integer division of the parent width less 16 into thirds, e.g. a 316 px parent gives 100
		// px cells; the parent must already be measured for this to reflect its size.
		itemWidth = (parentView.getWidth() - 16) / 3;
		
		ImageCache smallLoader = ImageLoaderPool.getInstance().getSmallLoader();
		thumbLoader = new DefaultImageLoader(this, smallLoader);
		thumbLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);
		
		ImageCache mediumLoader = ImageLoaderPool.getInstance().getMediumLoader();
		photoLoader = new DefaultImageLoader(this, mediumLoader);
		
	}
	
	public TopicGalleryItem(Topic imageModel, BasePage2 ypHotPage, HorizontalListView imageGallery, int imageItemWidth,
			int imageItemHeight) {
		// Only this constructor sets itemHeight; the four-argument path leaves it at 0. The
		// derived width is overwritten by the caller's value.
		this(imageModel, ypHotPage, imageGallery, imageItemWidth);
		this.itemHeight = imageItemHeight;
		this.itemWidth = imageItemWidth;
	}

	public TopicGalleryItem(){}

	@Override
	public View getView(View convertView, boolean isScrolling)
	{

		GalleryItemHolder viewHolder;
		if (convertView == null)
		{
			Context mContext = AppContext.getContext();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflating against parentView with attachToRoot false yields layout params of the
			// parent's type without adding the view, which is why getLayoutParams is non-null on
			// the next two lines.
			convertView = inflater.inflate(LayoutIds.topicGalleryItem, parentView, false);
			// Sizes are applied only at inflation, so a recycled cell keeps the sizes it was
			// created with.
			convertView.getLayoutParams().width = itemWidth;
			convertView.getLayoutParams().height = itemHeight;
			viewHolder = new GalleryItemHolder();
			viewHolder.photo = (ImageView) convertView.findViewById(ViewIds.galleryPhoto);
			viewHolder.icon = (ImageView) convertView.findViewById(ViewIds.galleryIcon);
			viewHolder.label = (TextView) convertView.findViewById(ViewIds.galleryLabel);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (GalleryItemHolder) convertView.getTag();
		}
	
		bindImages(viewHolder, isScrolling);
		bindClick(viewHolder);
		
		return convertView;
	}

	private void bindImages(GalleryItemHolder viewHolder, boolean isScrolling)
	{
		if (model != null)
		{
			// Without a photo URL the photo view is left as it was; the photo loader has no
			// placeholder set.
			if (model.getUrl() != null && !"".equals(model.getUrl()))
			{
				photoLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getUrl(),120, 120), viewHolder.photo, !isScrolling);
			}
			// A topic without a creator shows the default avatar.
			if(model.getCreator() != null && !TextUtils.isEmpty(model.getCreator().headUrl)){
				// The last argument is the same as !isScrolling.
				thumbLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getCreator().headUrl, 60, 60), viewHolder.icon,
						isScrolling ? false : true);
			}else{
				viewHolder.icon.setImageResource(AppResources.DrawableIds.defaultAvatar);
			}
			viewHolder.label.setText(model.getContent());
		}
	}
	
	
	
	/**
	 * 设置头像的点击监听器, 点击后进入作者的用户页面
	 * 
	 * @param viewHolder
	 */
	private void bindClick(final GalleryItemHolder viewHolder)
	{
		viewHolder.icon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v1)
			{
				// A topic without a creator has no profile to open.
				if (model.getCreator() == null) {
					return;
				}
				// The call goes through the HorizontalListView class rather than this gallery's
				// instance, and it happens before the profile page is pushed.
				HorizontalListView.setScrollEnabled(false);
				UserModel userModel = model.getCreator();
				UserProfilePage nextPage = new UserProfilePage(true, userModel);
				previousPage.goNextPage(nextPage);
			}
		});
	}

	@Override
	public BaseModel getModel()
	{
		// A fresh TopicModel is built on each call, copying the topic's fields; its image list
		// always holds exactly one entry, the topic URL, even when that is null.
		TopicModel tModel = new TopicModel();
		tModel.setContent(model.getContent()); 
		tModel.setCreateTime(model.getCreateTime());
		tModel.setCreator(model.getCreator());
		tModel.setTopicId(model.getTopicId());
		tModel.setLikeCount(model.getLikeCount());
		tModel.setReplyCount(model.getReplyCount());
		tModel.setModifyTime(model.getModifyTime());
		ArrayList<String> images = new ArrayList<String>();
		images.add(model.getUrl());
		tModel.setImages(images);
		return tModel;
	}

}
