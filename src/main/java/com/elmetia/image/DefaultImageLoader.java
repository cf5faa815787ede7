/*
 * A concrete loader for plain ImageViews: it casts each view to ImageView, sets bitmaps directly,
 * and loads the placeholder from app resources. A static helper also appends a requested size to
 * an image URL.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.tools.ImageCache;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;

public class DefaultImageLoader extends BaseImageLoader { 
	
	public DefaultImageLoader(ListItem listItem, ImageCache loader) {
		super(listItem, loader);
	}

	public DefaultImageLoader(ImageView imageView, ImageCache loader) {
		super(imageView, loader);
	}

	/**
	 * The URL of the image at width x height: the size goes as the query parameter size=WxH; an
	 * empty URL stays as it is.
	 */
	public static String sizedUrl(String url, int width, int height) {
		if (url == null || url.length() == 0) {
			return url;
		}
		// The separator depends on whether the URL already has a query. A URL ending in ?id=7 with
		// 120 and 80 gains &size=120x80; a URL with no ? gains ?size=120x80.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "size=" + width + "x" + height;
	}

	@Override
	protected void showLoadingState(View view, boolean bImageCached) {
		// A cache hit leaves the view unchanged here, because showBitmap draws the bitmap right
		// after.
		if (!bImageCached) {
			showPlaceholder(view);
		}
	}

	@Override
	protected void showBitmap(View view, Bitmap bitmap) {
		ImageView iv = (ImageView) view;
		iv.setImageBitmap(bitmap);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void showPlaceholder(View view) {
		ImageView iv = (ImageView) view;
		// The drawable is fetched from resources on every call through the app context, not the
		// view's context.
		Drawable defaultDrawable = AppContext.getContext().getResources().getDrawable(getPlaceholderResId());
		iv.setImageDrawable(defaultDrawable);
	}

	@Override
	protected ImageView toImageView(View view) {
		return (ImageView) view;
	}
}
