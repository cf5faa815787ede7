/*
 * Renders a community topic as a list row showing the creator's avatar and nickname, the time, the
 * reply and like counts, the content text, a topped badge and an optional first image. Taps open
 * the creator's profile, the topic details or an image preview. getView inflates a row and builds
 * its holder with createHolder, or reuses the holder tagged on a recycled view, then calls
 * bindData followed by bindListeners. Two loaders owned by the cell fill the avatar and the first
 * image, each with its own placeholder. The count format is static, so all cells share it and
 * every constructor reloads it.
 */
package com.elmetia.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.callback.CompletionCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PageDialogHelper;
import com.elmetia.friends.ScreenshotPreviewPage;
import com.elmetia.friends.TopicDetailsPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserModel;
import com.elmetia.res.AppResources;
import com.elmetia.stats.StatsReporter;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.NoClickStateImageView;
import com.elmetia.widget.TouchFeedbackListener;

@SuppressLint("ResourceAsColor")
public class TopicCell extends ListItem {
	private TopicModel			topic;
	private DefaultImageLoader			avatarLoader;
	private DefaultImageLoader			imageLoader;
	/**
	 * Page used to push the profile and details pages.
	 */
	private BasePage2			parentPage;
	/**
	 * Formatted with the reply count first and the like count second.
	 */
	private static String		countFormat;

	/**
	 * Built once by getDetailClickListener and reused on every bind of this cell.
	 */
	private View.OnClickListener	detailClickListener;
	
	public TopicCell(BasePage2 page, TopicModel topic) {
		super();
		this.parentPage = page;
		this.topic = topic;

		Context context = AppContext.getContext();
		// The avatar loader falls back to the default avatar, and the image loader to the generic
		// image placeholder.
		avatarLoader = new DefaultImageLoader(this, ImageLoaderPool.getSmallLoader());
		avatarLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);
		imageLoader = new DefaultImageLoader(this, ImageLoaderPool.getSmallLoader());
		imageLoader.setPlaceholderResId(AppResources.DrawableIds.image_placeholder);
		
		// Overwrites the shared static value each time a cell is constructed.
		countFormat = context.getString(AppResources.StringIds.topic_count_format);
	}

	@Override
	public View getView(View convertView, boolean loaderStop) {
		TopicViewHolder holder = null;
		View view = convertView;
		// A new row is inflated when there is nothing to recycle or the tag belongs to another
		// holder type; a recycled view with no tag yields a null holder, which both bind methods
		// skip.
		if (view == null || (view.getTag() != null && !TopicViewHolder.class.equals(view.getTag().getClass()))) {
			Context context = AppContext.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(AppResources.LayoutIds.topicItem, null);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			holder = (TopicViewHolder) view.getTag();
		}

		bindData(holder, loaderStop);
		bindListeners(holder);

		return view;
	}

	private TopicViewHolder createHolder(View view) {
		TopicViewHolder holder = new TopicViewHolder();
		holder.itemView = view;
		Context context = AppContext.getContext();

		holder.avatarView = (ImageView) view.findViewById(AppResources.ViewIds.topic_avatar);
		holder.nameText = (TextView) view.findViewById(AppResources.ViewIds.topic_nickname);
		holder.timeText = (TextView) view.findViewById(AppResources.ViewIds.topic_time);
		holder.infoText = (TextView) view.findViewById(AppResources.ViewIds.topic_counts);
		holder.badgeText = (TextView) view.findViewById(AppResources.ViewIds.topic_topped_badge);
		holder.titleText = (TextView) view.findViewById(AppResources.ViewIds.topic_content);
		holder.imageContainer = (ViewGroup) view.findViewById(AppResources.ViewIds.topic_image_container);
		holder.firstImageView = (ImageView) view.findViewById(AppResources.ViewIds.topic_first_image);
		holder.footerLayout = (LinearLayout) view.findViewById(AppResources.ViewIds.topic_footer);
		int size = context.getResources().getDimensionPixelSize(AppResources.DimenIds.image_size);
		// Five preview views are added to the container here, while bindData keeps that container
		// hidden and uses firstImageView for the picture.
		holder.imageViews = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			NoClickStateImageView imageView = new NoClickStateImageView(context);
			imageView.setBackgroundResource(AppResources.DrawableIds.image_placeholder);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int dp = context.getResources().getDimensionPixelSize(AppResources.DimenIds.image_margin);
			params.setMargins(dp, dp, dp, dp);
			imageView.setLayoutParams(params);
			holder.imageContainer.addView(imageView);
			holder.imageViews[i] = imageView;
		}
		return holder;
	}

	@SuppressLint("ResourceAsColor")
	private void bindData(TopicViewHolder holder, boolean loaderStop) {
		if (topic == null || holder == null) {
			return;
		}

		Context context = AppContext.getContext();
		// A topped value of 0 marks a normal topic; any other value shows the badge and switches
		// the footer to the topped background.
		if(topic.getTopped() == 0){
			holder.badgeText.setVisibility(View.GONE);
			holder.footerLayout.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableIds.topic_item_background));
		}else{
			holder.badgeText.setVisibility(View.VISIBLE);
			holder.footerLayout.setBackgroundDrawable(context.getResources().getDrawable(AppResources.DrawableIds.topic_item_topped_background));
		}

		// A fresh touch listener is attached to the footer on each bind.
		holder.footerLayout.setOnTouchListener(new TouchFeedbackListener());
		holder.timeText.setText("" + Tools.formatTime(context, topic.getModifyTime()));
		// Reply count fills the first slot of the shared format and like count the second.
		holder.infoText.setText(String.format(countFormat, topic.getReplyCount(), topic.getLikeCount()));
		holder.titleText.setText(topic.getContent());
		// With no creator, neither the name nor the avatar view is touched.
		if (topic.getCreator() != null) {
			holder.nameText.setText(topic.getCreator().nickname);
			if (!TextUtils.isEmpty(topic.getCreator().headUrl)) {
				avatarLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(topic.getCreator().headUrl, 60, 60), holder.avatarView, !loaderStop);
			} else {
				holder.avatarView.setImageResource(AppResources.DrawableIds.defaultAvatar);
			}
		}

		// Counts every image in the list without a cap, though only the first is displayed.
		int imageCount = topic.getImages() == null ? 0 : topic.getImages().size();
		// The multi-image container is hidden for every topic, whatever the image count.
		holder.imageContainer.setVisibility(View.GONE);
		if (imageCount > 0) {
			holder.firstImageView.setVisibility(View.VISIBLE);
			// A new listener is set on each bind, and it opens a preview of the first image.
			holder.firstImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, topic.getImages().get(0));
					PageDialogHelper.showPage(page);					
				}
			});
		} else {
			holder.firstImageView.setVisibility(View.GONE);
		}
		
		if (imageCount > 0) {
			// A null or empty first URL sets the placeholder directly instead of starting a load;
			// otherwise the image is requested at 120x120 pixels.
			if (topic.getImages().get(0) != null && !"".equals(topic.getImages().get(0))) {
				imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(topic.getImages().get(0), 120, 120), holder.firstImageView, !loaderStop);
			} else {holder.firstImageView.setImageResource(AppResources.DrawableIds.image_placeholder);}
		}
		
		// Hides the views from imageCount up to the fifth; with five or more images the loop does
		// not run.
		for (int i = imageCount; i < 5; i++) {
			holder.imageViews[i].setVisibility(View.GONE);
		}
	}

	private void bindListeners(TopicViewHolder holder) {
		if (holder == null) {
			return;
		}
		// Tapping the avatar pushes the creator's profile page onto the parent page.
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserModel creator = topic.getCreator();
				BasePage2 page = new UserProfilePage(true, creator);
				parentPage.goNextPage(page);
			}
		});

		// The whole row opens the topic details through the cached listener and gets touch
		// feedback.
		holder.itemView.setOnClickListener(getDetailClickListener());
		holder.itemView.setOnTouchListener(new TouchFeedbackListener());
	}

	@Override
	public BaseModel getModel() {
		return topic;
	}

	private View.OnClickListener getDetailClickListener() {
		if (detailClickListener == null) {
			detailClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the details page completes, the adapter is refreshed if getAdapter
					// returns one.
					TopicDetailsPage page = new TopicDetailsPage(true, topic, new CompletionCallback() {
						@Override
						public void onComplete() {
							if (getAdapter() != null) {
								getAdapter().refresh();								
							}
						}
					}, true);
					parentPage.goNextPage(page);
					// The click is reported after the details page is pushed, with no parameters.
					StatsReporter.trackEvent(AppContext.getContext(), "elmetia_community_topic_detail_click", null);
				}
			};
		}
		return detailClickListener;
	}

	/**
	 * Caches the row's child views between binds; imageViews always holds the five views built in
	 * createHolder.
	 */
	class TopicViewHolder {
		View			itemView;
		ImageView		avatarView;
		TextView		nameText;
		TextView		timeText;
		TextView		infoText;
		TextView		badgeText;
		TextView		titleText;
		ViewGroup		imageContainer;
		ImageView[]		imageViews;
		ImageView		firstImageView;
		LinearLayout	footerLayout;
	}
}
