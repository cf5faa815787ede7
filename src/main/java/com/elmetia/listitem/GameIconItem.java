/*
 * A list item that shows one game's icon. getView inflates or recycles an avatar row, keeps its
 * ImageView in an IconHolder stored as the view tag, and bindHolder loads the icon through this
 * item's own DefaultImageLoader, which is backed by the shared small image cache. The loader's
 * showBitmap override rounds each delivered bitmap, and rows without an icon URL fall back to the
 * placeholder drawable.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.model.GameSummary;
import com.elmetia.res.AppResources;
import com.elmetia.image.DefaultImageLoader;

public class GameIconItem extends ListItem{

	protected GameSummary model;

    private DefaultImageLoader imageLoader;
    
	public GameIconItem(GameSummary gameSummary) {
		this.model = gameSummary;
		// Every bitmap this loader delivers goes through showBitmap below, so all icons come out
		// with 7-pixel rounded corners.
		imageLoader = new DefaultImageLoader(
				this, ImageLoaderPool.getInstance().getSmallLoader()) {
			@Override
			protected void showBitmap(View v, Bitmap b) {

				ImageView iv = (ImageView) v;
				iv.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(b, 7));

			}
		};
		imageLoader.setPlaceholderResId(AppResources.DrawableIds.avatarPlaceholder);

	}
	
	@Override
	public BaseModel getModel() {
		return model;
	}
    
	@Override
	public View getView(View convertView, boolean isFling) {
		IconHolder holder = null;
		// A holder is built once per inflated view and kept in its tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			Context mContext = AppContext.getContext();
			convertView = LayoutInflater
					.from(mContext).inflate(
							AppResources.LayoutIds.avatarItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (IconHolder) convertView.getTag();
		}
		bindHolder(holder, isFling);
		resetHolder(holder);
		return convertView;
	}
	
	private void resetHolder(IconHolder viewHolder) {

	}

	private IconHolder createHolder(View convertView) {
		IconHolder viewHolder = new IconHolder();
		viewHolder.avatar = (ImageView) convertView
				.findViewById(AppResources.ViewIds.avatar);
		return viewHolder;
	}
	
	private void bindHolder(IconHolder viewHolder, boolean isFling) {
		if (model != null && viewHolder != null) {
			// With no icon URL the row shows the placeholder, not a recycled row's icon.
			if(model.getIconUrl() == null || "".equals(model.getIconUrl()))
			{
				viewHolder.avatar.setImageResource(AppResources.DrawableIds.avatarPlaceholder);
				return ;
			}
			// The URL is sized to 60 by 60 before loading, and the last argument is !isFling, so
			// the flag the loader receives is false while the list is flinging.
			imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getIconUrl(), 60, 60), viewHolder.avatar, !isFling);

		}
	}
	
	protected class IconHolder {

		ImageView avatar;
	}

}
