/*
 * Renders a promotion as a list row with an icon, a title, a description, a download button and a
 * strip of up to five preview images, and sends taps to an external link or to a screenshot
 * preview. The constructor creates one image loader and one click-listener slot for each preview
 * image, capped at five. getView either inflates a new row through createHolder or reuses the
 * holder tagged on a recycled view, then runs bindData before bindListeners. The loaders and
 * listeners belong to the cell, while the holder and its five image views belong to the row view
 * and are reused across cells.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PageDialogHelper;
import com.elmetia.friends.ScreenshotPreviewPage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.TopicModel;
import com.elmetia.res.AppResources;
import com.elmetia.stats.StatsReporter;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.HashMap;

public class PromotionCell extends ListItem {
	private TopicModel			promotion;
	private DefaultImageLoader			iconLoader;
	/**
	 * One loader per preview image, index-aligned with the first entries of the model's image
	 * list.
	 */
	private DefaultImageLoader[]		itemLoaders;

	/**
	 * Filled lazily by getItemClickListener, so each image index keeps the same listener across
	 * rebinds.
	 */
	private View.OnClickListener[]	itemClickListeners;
	/**
	 * Reported as the row value when the promotion link is opened.
	 */
	private int row;

	public PromotionCell(BasePage2 page, TopicModel model, int row) {
		super();
		this.promotion = model;
		this.row = row;

		iconLoader = new DefaultImageLoader(this, ImageLoaderPool.getSmallLoader());
		// A model with eight images gives count 5; a null image list gives 0, leaving both arrays
		// empty so no preview slot is ever bound.
		int count = model.getImages() == null ? 0 : Math.min(5, model.getImages().size());
		itemClickListeners = new View.OnClickListener[count];
		itemLoaders = new DefaultImageLoader[count];
		for (int i = 0; i < count; i++) {
			itemLoaders[i] = new DefaultImageLoader(this, ImageLoaderPool.getSmallLoader());
		}
	}

	@Override
	public View getView(View convertView, boolean loaderStop) {
		PromotionViewHolder holder = null;
		View view = convertView;
		// A new row is inflated when there is nothing to recycle or the tag belongs to another
		// holder type; a recycled view with no tag falls to the else branch and yields a null
		// holder, which both bind methods skip.
		if (view == null || (view.getTag() != null && !PromotionViewHolder.class.equals(view.getTag().getClass()))) {
			Context context = AppContext.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(AppResources.LayoutIds.promotion_item, null);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			holder = (PromotionViewHolder) view.getTag();
		}

		// Data is bound before listeners, and both work on the holder found or built above.
		bindData(holder, loaderStop);
		bindListeners(holder);

		return view;
	}

	private PromotionViewHolder createHolder(View view) {
		PromotionViewHolder holder = new PromotionViewHolder();
		holder.itemView = view;
		Context context = AppContext.getContext();

		holder.titleText = (TextView) view.findViewById(AppResources.ViewIds.promotionTitle);
		holder.subtitleText = (TextView) view.findViewById(AppResources.ViewIds.promotionDescription);
		holder.downloadButton = (ImageView) view.findViewById(AppResources.ViewIds.promotion_download);
		holder.iconView = (ImageView) view.findViewById(AppResources.ViewIds.promotionIcon);
		holder.imageContainer = (LinearLayout) view.findViewById(AppResources.ViewIds.promotion_image_container);

		// Pixel width and height of each square preview view.
		int size = context.getResources().getDimensionPixelSize(AppResources.DimenIds.image_size);
		holder.imageViews = new ImageView[5];
		// Always five image views per holder; the constructor keeps at most five image slots.
		for (int i = 0; i < 5; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			ImageView imageView = new ImageView(context);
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

	private void bindData(PromotionViewHolder holder, boolean loaderStop) {
		if (promotion == null || holder == null) {
			return;
		}
		holder.titleText.setText(promotion.getTitle());
		holder.subtitleText.setText(promotion.getDescription());
		// With no icon URL nothing is loaded, and the default image shows.
		if (promotion.getIconUrl() != null && !"".equals(promotion.getIconUrl())) {
			// The icon is requested at 60x60 pixels, and the loader's last argument is the
			// negation of loaderStop.
			iconLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(promotion.getIconUrl(), 60, 60), holder.iconView, !loaderStop);
		} else {
			holder.iconView.setImageResource(AppResources.DrawableIds.defaultImage);
		}
		
		// Taken from the loader array rather than the model, so it never exceeds five even when
		// the model lists more images.
		int imageCount = itemLoaders == null ? 0 : itemLoaders.length;
		if(imageCount > 0){
			holder.imageContainer.setVisibility(View.VISIBLE);
		}else{
			holder.imageContainer.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < imageCount; i++) {
			holder.imageViews[i].setVisibility(View.VISIBLE);
			// For a null or empty URL no load is started for that slot, though the slot stays
			// visible.
			if (promotion.getImages().get(i) != null && !"".equals(promotion.getImages().get(i))) {
				itemLoaders[i].loadImageOrCache(DefaultImageLoader.sizedUrl(promotion.getImages().get(i), 120, 120), holder.imageViews[i], !loaderStop);
			}
		}
		// Hides the slots past imageCount so a recycled row does not keep views left visible by a
		// cell with more images.
		for (int i = imageCount; i < 5; i++) {
			holder.imageViews[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Listeners are set on every bind because the holder may come from a row last bound to another
	 * cell.
	 */
	private void bindListeners(PromotionViewHolder holder) {
		if (holder == null) {
			return;
		}
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPromotionLink();
			}
		});
		holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPromotionLink();
			}
		});
		holder.downloadButton.setOnTouchListener(new TouchFeedbackListener());

		int count = itemLoaders == null ? 0 : itemLoaders.length;
		for (int i = 0; i < count; i++) {
			// Only the first count views get a listener here.
			holder.imageViews[i].setOnClickListener(getItemClickListener(holder, i));
		}
	}

	/**
	 * Builds the listener for slot i on first use and caches it in itemClickListeners. A click
	 * opens image i in a preview dialog page and reports the index under the preview key.
	 */
	private View.OnClickListener getItemClickListener(final PromotionViewHolder holder, final int i) {
		if (itemClickListeners[i] == null) {
			itemClickListeners[i] = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, promotion.getImages().get(i));
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("preview", ""+i);
					StatsReporter.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_topic", params);
					PageDialogHelper.showPage(page);
				}
			};
		}
		return itemClickListeners[i];
	}

	/**
	 * Reports the click with the download and row parameters, then starts a VIEW intent for the
	 * download URL from the application context.
	 */
	public void openPromotionLink() {
		if (promotion != null) {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("download", "browser");
			params.put("row", ""+row);
			StatsReporter.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_topic", params);
			String link = promotion.getDownloadUrl();
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));    
	        AppContext.getContext().startActivity(viewIntent);
		}
	}

	@Override
	public BaseModel getModel() {
		return promotion;
	}

	/**
	 * Keeps the row's child views so a rebind needs no lookups; imageViews always holds the five
	 * views built in createHolder.
	 */
	class PromotionViewHolder {
		View			itemView;
		TextView		titleText;
		TextView		subtitleText;
		ImageView		iconView;
		ImageView		downloadButton;
		LinearLayout	imageContainer;
		ImageView[]		imageViews;
	}
}
