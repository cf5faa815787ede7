/*
 * Renders one list row that shows a single rounded icon for a game summary. The constructor builds
 * a loader on the shared small image cache and a default-icon placeholder. getView inflates the
 * row once and keeps its ImageView in a holder stored as the view tag. On every call it asks that
 * loader for a 60x60 sized variant of the icon URL.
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
import com.elmetia.res.AppResources.Drawables;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;

public class ImageListItem extends ListItem
{

	protected GameSummary model;
	private DefaultImageLoader imageLoader;

	protected class ImageItemHolder
	{
		ImageView image;
	}

	public ImageListItem(GameSummary model)
	{
		this.model = model;

		// 创建一个图片加载器, 其中包含一个占位图片
		ImageCache smallLoader = ImageLoaderPool.getInstance().getSmallLoader();
		// The anonymous subclass passes each bitmap the loader delivers through corner rounding
		// with a 7.0 radius before display; the cast to ImageView holds because bindImage only
		// ever hands the loader the holder's ImageView.
		imageLoader = new DefaultImageLoader(this, smallLoader)
		{
			@Override
			protected void showBitmap(View view, Bitmap bitmap)
			{
				ImageView iv = (ImageView) view;
				iv.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 7.0F));
			}
		};
		imageLoader.setPlaceholderResId(Drawables.defaultIcon);
	}

	@Override
	public BaseModel getModel()
	{
		return model;
	}

	@Override
	public View getView(View view, boolean isScrolling)
	{
		ImageItemHolder holder;
		// A recycled row already carries its holder in the tag, so findViewById runs only once per
		// inflated view.
		if (view == null)
		{
			Context mContext = AppContext.getContext();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(LayoutIds.imageListItem, null);
			holder = createHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (ImageItemHolder) view.getTag();
		}

		bindImage(holder, isScrolling);
		bindHolder(holder);

		return view;
	}

	private ImageItemHolder createHolder(View view)
	{
		ImageItemHolder holder = new ImageItemHolder();
		holder.image = (ImageView) view.findViewById(ViewIds.imageItemImage);
		return holder;
	}
	
	private void bindImage(ImageItemHolder viewHolder, boolean isScrolling)
	{
		// A missing or empty icon URL skips loading entirely and leaves the ImageView as it is.
		if (model == null || viewHolder == null || model.getIconUrl() == null
				|| "".equals(model.getIconUrl()))
		{
			return;
		}

		// The last argument is true only when the list is not scrolling, so the loader can tell a
		// settled row from one flying past.
		imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getIconUrl(), 60, 60), viewHolder.image, !isScrolling);
	}

	private void bindHolder(ImageItemHolder viewHolder)
	{
		
	}
}
