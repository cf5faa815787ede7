/*
 * Renders one topic row: creator avatar and nickname, topic content, creation time and a reply
 * count, where tapping the avatar opens the creator's profile. The model constructor sets up a
 * small-cache avatar loader with a default-avatar placeholder and stores the reply-count format in
 * a static field shared by all instances. getView builds or reuses a holder and rebinds every
 * field on each call. It clips the content to 3 lines in portrait and 2 otherwise. The profile
 * listener is created lazily once per item and reused across rebinds.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.TopicModel;
import com.elmetia.res.AppResources;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;

/**
 * 话题列表的每一项, 功能如下:
 * <ul>
 * <li>显示作者头像和昵称
 * <li>显示话题内容
 * <li>显示发送时间
 * <li>显示回复数量
 * </ul>
 * 
 */
public class TopicSummaryItem extends ListItem {

	private TopicModel model;
	private DefaultImageLoader imageLoader;
	private View.OnClickListener clickListener;

	private BasePage2 page;

	/**
	 * Static, so each model constructor call overwrites it and every row reads the latest value;
	 * getView needs some model constructor to have run first.
	 */
	private static String countFormat;
	

	/**
	 * 列表项中的所有 View 控件对象
	 */
	class TopicItemHolder {
		public ImageView cover;
		public TextView title;
		public TextView description;
		public TextView date;
		public TextView count;
	}

	/**
	 * Leaves model, page and loader null; getView dereferences model, so such an item cannot
	 * render.
	 */
	public TopicSummaryItem() {
	}


	public TopicSummaryItem(BasePage2 page, TopicModel model) {
		this();
		this.page = page;
		this.model = model;
		Context mContext = AppContext.getContext();
		ImageCache smallLoader = ImageLoaderPool.getInstance().getSmallLoader();
		imageLoader = new DefaultImageLoader(this, smallLoader);
		imageLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);

		countFormat = mContext.getString(StringIds.replyCountFormat);
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		TopicItemHolder viewHolder;
		Context mContext = AppContext.getContext();
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(LayoutIds.topicSummaryItem, null);

			viewHolder = new TopicItemHolder();

			viewHolder.cover = (ImageView) convertView.findViewById(ViewIds.topicCover);
			viewHolder.title = (TextView) convertView.findViewById(ViewIds.topicTitle);
			viewHolder.description = (TextView) convertView.findViewById(ViewIds.topicDescription);
			viewHolder.date = (TextView) convertView.findViewById(ViewIds.topicDate);
			viewHolder.count = (TextView) convertView.findViewById(ViewIds.topicCount);

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (TopicItemHolder)convertView.getTag();
		}
		
		// Without a creator the row shows the default avatar, no name and no profile link.
		if(model.getCreator() != null && !TextUtils.isEmpty(model.getCreator().headUrl)){
			imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getCreator().headUrl, 60, 60), viewHolder.cover, !isScrolling);
		}else{
			viewHolder.cover.setImageResource(AppResources.DrawableIds.defaultAvatar);
		}
		// A missing creator shows an empty name.
		viewHolder.title.setText(model.getCreator() != null ? model.getCreator().nickname : "");
		
		viewHolder.description.setText(model.getContent());
		// Line limits follow the current orientation at bind time, so rows rebound after a
		// rotation pick up the new limit.
		if (mContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT ) {
			viewHolder.description.setMaxLines(3);
		} else {
			viewHolder.description.setMaxLines(2);
		}
		
		// createTime is passed unchanged, unlike message rows that multiply seconds by 1000 first.
		viewHolder.date.setText(Tools.formatTime(mContext, model.getCreateTime()));
		countFormat.length();
		// String.format fills countFormat's placeholder with the topic's reply count.
		viewHolder.count.setText(String.format(countFormat, model.getReplyCount()));
		// Passing null when there is no creator clears any listener a recycled row carried from
		// another topic.
		viewHolder.cover.setOnClickListener(model.getCreator() != null ? getClickListener() : null);

		return convertView;
	}
	
	private View.OnClickListener getClickListener()
	{
		// One listener per item; it reads model.getCreator() at click time, not when it is
		// created.
		if (clickListener == null)
		{
			clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v1)
				{
					UserProfilePage nextPage = new UserProfilePage(true, model.getCreator());
					page.goNextPage(nextPage);
				}
			};
		}
		return clickListener;
	}
	
	@Override
	public BaseModel getModel() {
		return model;
	}
}
