/*
 * A list item for one user topic. The constructor sizes one image loader and one click-listener
 * slot per last-reply image, capped at five; getView inflates or reuses a topic row, createHolder
 * builds five thumbnail views once per inflated row, bindData fills the texts, unread marker and
 * thumbnails, and bindClicks attaches listeners that are created lazily. Tapping a thumbnail opens
 * a screenshot preview of that image, and tapping the row opens a details page from the previous
 * page.
 */
package com.elmetia.listitem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.PrefUtils;
import com.elmetia.callback.CompletionCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.SessionManager;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PageDialogHelper;
import com.elmetia.friends.ScreenshotPreviewPage;
import com.elmetia.friends.TopicDetailsPage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserTopicModel;
import com.elmetia.res.AppResources;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.NoClickStateImageView;

public class TopicItem extends ListItem {
	
	/**
	 * Number of thumbnail views each row holds; it also caps how many reply images get a loader.
	 */
	private static final int maxImageSize = 5;
	
	private BasePage2 previousPage;
	
	private UserTopicModel model;
	
	/**
	 * Handed on to the TopicDetailsPage opened by a row click.
	 */
	CompletionCallback callback;
	private DefaultImageLoader imageLoader;
	private DefaultImageLoader[] imageLoaders;
	private OnClickListener[] imageClickListeners;
	
	private OnClickListener itemClickListener;
	
	public TopicItem(BasePage2 previousPage, UserTopicModel model,CompletionCallback callback) {
		this.previousPage = previousPage;
		this.model = model;
		this.callback = callback;
		imageLoader = new DefaultImageLoader(this,
				ImageLoaderPool.getInstance().getSmallLoader());
		imageLoader.setPlaceholderResId(AppResources.DrawableIds.topicImagePlaceholder);

		// One loader and one click listener slot per image of the last reply, at most one per
		// thumbnail view, sized once here; later changes to the image list are not picked up.
		int len = model.getLastReply().getImages() == null ? 0 : Math.min(maxImageSize, model.getLastReply().getImages().size());
		// With no images both arrays have length zero, and bindData then hides the image
		// container.
		imageLoaders = new DefaultImageLoader[len];
		imageClickListeners = new OnClickListener[len];
		for (int i = 0; i < len; i++) {
			imageLoaders[i] = new DefaultImageLoader(this,
					ImageLoaderPool.getInstance().getSmallLoader());

		}
	}
	
	static class TopicViewHolder {
		View root;
		ImageView unreadIcon, iconExtra;
		LinearLayout metaLayout;
		TextView titleText, authorText, replyText;
		ViewGroup imagesContainer;
		ImageView[] imageViews;
	}

	@Override
	public View getView(View convertView, boolean isFling) {
		TopicViewHolder holder;
		// A recycled view tagged by another item type is discarded and a fresh row inflated, so
		// rows from other list item types are never cast to TopicViewHolder.
		if (convertView == null || (convertView.getTag() != null && !(TopicViewHolder.class.equals(convertView.getTag().getClass())))) {
			Context mContext = AppContext.getContext();
			convertView = LayoutInflater.from(mContext).inflate(
					AppResources.LayoutIds.topicItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag();

		}
		bindData(holder, isFling);
		// Clicks are bound again on every call because a recycled row still carries the listeners
		// of the item it last showed.
		bindClicks(holder);
		return convertView;
	}
	
	private TopicViewHolder createHolder(View convertView) {
		TopicViewHolder holder = new TopicViewHolder();
		holder.root = convertView;
		Context mContext = AppContext.getContext();
		holder.metaLayout = (LinearLayout) convertView
				.findViewById(AppResources.ViewIds.topicMeta);
		holder.unreadIcon = (ImageView) convertView.findViewById(AppResources.ViewIds.topicUnreadIcon);
		holder.iconExtra = (ImageView) convertView.findViewById(AppResources.ViewIds.topicExtraIcon);
		holder.titleText = (TextView) convertView
				.findViewById(AppResources.ViewIds.topicTitle);
		holder.authorText = (TextView) convertView
				.findViewById(AppResources.ViewIds.topicAuthor);
		holder.replyText = (TextView) convertView
				.findViewById(AppResources.ViewIds.topicReply);
		holder.imagesContainer = (ViewGroup) convertView
				.findViewById(AppResources.ViewIds.topicImages);
		int imageSize = mContext.getResources().getDimensionPixelSize(AppResources.DimenIds.topicImageSize);
		// All five thumbnail views are added up front, each filling its slot; bindData only
		// toggles their visibility and never adds or removes views.
		holder.imageViews = new ImageView[maxImageSize];
		for (int i = 0; i < maxImageSize; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			NoClickStateImageView imageview = new NoClickStateImageView(mContext);
			imageview.setBackgroundResource(AppResources.DrawableIds.topicImageBackground);
			int padding = mContext.getResources().getDimensionPixelSize(AppResources.DimenIds.topicImagePadding);
			imageview.setLayoutParams(layoutParams);

			// FIT_XY stretches each bitmap to the view bounds, ignoring its aspect ratio.
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imagesContainer.addView(imageview);
			holder.imageViews[i] = imageview;
		}
		return holder;
	}
	
	private void bindData(TopicViewHolder holder, boolean isFling) {
		if (model != null) {
			holder.titleText.setText(model.getContent());
		    holder.authorText.setText(model.getCreator().nickname);
		    // The reply line is hidden when the last reply has no creator; otherwise it shows that
		    // creator's nickname through the format string.
		    if(model.getLastReply().getCreator()==null){
		    	holder.replyText.setVisibility(View.GONE);
		    } else {
			    Activity activity = BasePage2.getActivity();
				String latestReply = String
				.format(activity.getString(AppResources.StringIds.lastReplyFormat),
						model.getLastReply().getCreator().nickname);
			    holder.replyText.setText(latestReply);
			    holder.replyText.setVisibility(View.VISIBLE);
		    }
			// The meta layout appears only once the topic has at least one reply.
			if (model.getReplyCount() > 0) {
				holder.metaLayout.setVisibility(View.VISIBLE);
			} else {
				holder.metaLayout.setVisibility(View.GONE);
			}
			
			String changeTime = PrefUtils.getString(AppContext.getContext(), "rms_community_datacache_type", "rms_community_datacache_name_change_time_topic", "0");// 取出修改时间
			// The unread marker shows only in a logged-in session when the topic's modify time is
			// later than the stored change time, which defaults to "0", so with nothing stored any
			// positive modify time counts as unread; for example, a modify time of 1500 against a
			// stored 1200 gives 300 > 0 and shows it.
			if (SessionManager.getInstance().isLoggedIn() && ((model.getModifyTime() - Long.parseLong(changeTime)) > 0)) {
				holder.unreadIcon.setVisibility(View.VISIBLE);
			} else {
				holder.unreadIcon.setVisibility(View.GONE);
			}

			// len is this item's loader count, not the view count: with 3 images, views 0 to 2
			// load and the second loop hides views 3 and 4.
			int len = imageLoaders == null ? 0 : imageLoaders.length;
			if(len>0){
				holder.imagesContainer.setVisibility(View.VISIBLE);
			} else {
				holder.imagesContainer.setVisibility(View.GONE);
			}
			for (int i = 0; i < len; i++) {
				holder.imageViews[i].setVisibility(View.VISIBLE);
				imageLoaders[i].loadImageOrCache(
						DefaultImageLoader.sizedUrl(model.getLastReply().getImages().get(i), 60, 60), holder.imageViews[i], !isFling);
			}
			for (int i = len; i < maxImageSize; i++) {
				holder.imageViews[i].setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Only slots that have images get a listener here; hidden slots are not touched.
	 */
	private void bindClicks(TopicViewHolder holder) {
		int len = imageLoaders == null ? 0 : imageLoaders.length;
		for (int i = 0; i < len; i++) {
			holder.imageViews[i].setOnClickListener(getImageClickListener(
					holder, i));

		}
		holder.root.setOnClickListener(getItemClickListener());
	}
	
	private OnClickListener getImageClickListener(
			final TopicViewHolder holder, final int index) {
		// Each listener is created on first use and cached by index, so rebinding the same item
		// reuses it; it captures its index and reads the image URL from the model only when
		// clicked.
		if (imageClickListeners[index] == null) {
			imageClickListeners[index] = new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The preview gets the full image URL, not the 60 by 60 sized one used for the
					// thumbnail.
					ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null,
							model.getLastReply().getImages()
									.get(index));
					
					PageDialogHelper.showPage(page);
				}
			};
		}

		return imageClickListeners[index];
	}
	
	@Override
	public BaseModel getModel() {
		return model;
	}
	
	private OnClickListener getItemClickListener() {
		if (itemClickListener == null) {
			itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The details page gets a new TopicModel copied field by field from this
					// item's model, with the string id parsed to a long.
					TopicModel tModel = new TopicModel();
					tModel.setContent(model.getContent());
					tModel.setCreateTime(model.getCreateTime());
					tModel.setCreator(model.getCreator());
					tModel.setDescription((model.getDescription()));
					tModel.setImages(model.getImages());
					tModel.setId(Long.parseLong(model.getId()));
					tModel.setLikeCount(model.getLikeCount());
					tModel.setModifyTime(model.getModifyTime());
					tModel.setReplyCount(model.getReplyCount());
					tModel.setTopicId(model.getTopicId());
					tModel.setType(model.getType());
					
					TopicDetailsPage page = new TopicDetailsPage(true, tModel, callback, false);
					previousPage.goNextPage(page);
				}
			};
		}
		return itemClickListener;
	}

}
