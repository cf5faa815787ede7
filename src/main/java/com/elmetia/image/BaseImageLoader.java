/*
 * The loader's target is chosen by constructor: either a list item, whose listener is told when a
 * load finishes, or an ImageView that receives the bitmap. loadImageOrCache checks the ImageCache
 * first and lets the subclass draw the cached bitmap or a placeholder. Only on a miss does it hand
 * the shared listener, held in an ImageLoadState, to the cache. That listener forwards each event
 * to the optional callback, records loading and success in the state, and on a non-null bitmap
 * updates the target and calls onLoadFinished.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.tools.ImageCache;
import com.elmetia.core.ListItem;
import com.elmetia.res.AppResources.DrawableIds;

/**
 * Shows a cached bitmap or a placeholder in a view and starts a load through the ImageCache when
 * needed.
 */
public abstract class BaseImageLoader {

	/**
	 * Set only by the ImageView constructor; stays null when the loader is built from a list item.
	 */
	protected ImageView imageView;

	private ImageCache imageCache;

	protected ImageLoadState state;

	private boolean touchFeedback;

	private View.OnTouchListener touchListener;

	/**
	 * Set by the list-item constructor. When non-null, onLoaded notifies this item instead of
	 * drawing into imageView.
	 */
	private ListItem adapterItem;

	/**
	 * Optional extra listener; when non-null, each load event is forwarded to it before the state
	 * is updated.
	 */
	private BitmapLoadListener callback;

	protected int placeholderResId;

	public BaseImageLoader(ListItem listItem, ImageCache loader) {
		adapterItem = listItem;
		imageCache = loader;
		initStateListener();
	}

	public BaseImageLoader(ImageView imageView, ImageCache loader) {
		this.imageView = imageView;
		imageCache = loader;
		initStateListener();
	}

	public void setPlaceholderResId(int resId) {
		this.placeholderResId = resId;
	}

	/**
	 * A value of zero or below, which is also the default for an unset int, is replaced by the
	 * default image id. That id is stored, so later calls return it directly.
	 */
	protected int getPlaceholderResId() {
		if (placeholderResId <= 0) {
			placeholderResId = DrawableIds.defaultImage;
		}
		return placeholderResId;
	}

	/**
	 * Both constructors call this, so the state and its listener exist before any load can start.
	 */
	private void initStateListener() {
		state = new ImageLoadState();
		state.setListener(new BitmapLoadListener() {

			@Override
			public void onLoadStarted() {
				if (callback != null) {
					callback.onLoadStarted();
				}
				state.setLoading(true);
			}

			@Override
			public void onLoaded(Bitmap bitmap) {
				if (callback != null) {
					callback.onLoaded(bitmap);
				}
				state.setLoading(false);
				// A null bitmap leaves success false; a later loadImageOrCache that finds nothing
				// cached asks the loader again.
				if (bitmap != null) {
					state.setSuccess(true);
					// For a list item the bitmap is not drawn here. The item's listener receives
					// the item's model, and onLoadFinished runs only when that listener exists.
					if (adapterItem != null) {
						if (adapterItem.getListener() != null) {
							adapterItem.getListener().onItemSelected(adapterItem.getModel());
							onLoadFinished();
						}
					} else if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						onLoadFinished();
					}
				}
			}
		});
	}
	
	/**
	 * Empty by default. Subclasses can override it to react once a non-null bitmap has reached its
	 * target.
	 */
	protected void onLoadFinished() {
		
	}
	
	public boolean loadImage(String url, View view) {
		return loadImageOrCache(url, view, true);
	}

	/**
	 * Note: load image from NetWork or sdcard
	 */
	public boolean loadImageOrCache(String url, View view, boolean loadFromNetFlag) {
		// bImageCached is true only on a cache hit. It is passed to showLoadingState and returned,
		// so callers learn whether the image was shown immediately.
		Bitmap bitmap = imageCache.getFromCache(url);
		boolean bImageCached = false;
		if (bitmap != null)
			bImageCached = true;
		showLoadingState(view, bImageCached);
		applyTouchFeedback(view);
		// A cached bitmap is shown even on this loader's first call; only a miss loads.
		if (bitmap != null) {
			showBitmap(view, bitmap);
		} else {
			showPlaceholder(view);
			// With loadFromNetFlag false, a miss shows only the placeholder. A request is sent
			// only when the state is not already loading, so repeated calls during one load do not
			// start another.
			if (loadFromNetFlag && state.canRetry()) {
				imageCache.load(url, state.getListener());
			}
		}
		return bImageCached;
	}

	private void applyTouchFeedback(View view) {
		if (touchFeedback) {
			view.setOnTouchListener(getTouchListener());
		}
	}

	private View.OnTouchListener getTouchListener() {
		// The touch listener is built on first use and then reused for every view.
		if (touchListener == null) {
			touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView iv = toImageView(v);
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						// Pressing dims the current drawable to half opacity (128 of 255);
						// release, cancel or outside restores full opacity (255). Returning false
						// leaves the event for other handlers, such as click listeners.
						iv.getDrawable().setAlpha(128);
						v.invalidate();
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
							|| action == MotionEvent.ACTION_OUTSIDE) {
						iv.getDrawable().setAlpha(255);
						v.invalidate();
					}
					return false;
				}
			};
		}
		return touchListener;
	}

	protected abstract void showPlaceholder(View view);

	protected abstract void showBitmap(View view, Bitmap bitmap);

	protected abstract void showLoadingState(View view, boolean bImageCached);

	protected abstract ImageView toImageView(View view);
}
