/*
 * Shows a full-screen preview of one image that the user can move and scale, and closes the page
 * when the image view reports a dismiss. The image comes from the first source that is present:
 * raw bytes, then a local file path, then a URL. A URL is loaded through the shared large image
 * cache at a size-adjusted address. releaseViews drops all three sources.
 */
package com.elmetia.friends;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.YoMoveImage;

public class ScreenshotPreviewPage extends ContentPage {

    private byte[] imageBytes;
    private String imagePath;
    private String imageUrl;

    public ScreenshotPreviewPage(boolean isSubPage, byte[] bitmapData,
                                 String url) {
        super(isSubPage);
        imageBytes = bitmapData;
        imageUrl = url;
        // The background is near-opaque black, with an alpha of 245 out of 255.
        getPageView().setBackgroundColor(Color.argb(245, 0, 0, 0));
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.screenshotPreviewPage;
    }

    @Override
    protected void bindContent(View parentView) {
        YoMoveImage moveImage = (YoMoveImage) parentView
                .findViewById(AppResources.ViewIds.previewImage);
        // Any earlier bitmap is cleared first, so with a URL source the view stays empty until the
        // loader delivers the image.
        moveImage.setImageBitmap(null);
        moveImage.setMoveListener(new YoMoveImage.MoveListener() {
            @Override
            public void onScaleChanged(float scale) {
            }

            @Override
            public void onDismiss() {
                close();
            }
        });
        if (imageBytes != null) {
            // The bytes are decoded at full size. decodeByteArray returns null for data it cannot
            // decode, and that leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                    imageBytes.length);
            moveImage.setImageBitmap(bitmap);
        } else if (imagePath != null) {
            // A file source is decoded through optimizeBitmap with 1024 by 1024 as the bounds
            // passed in.
            Bitmap bitmap = BitmapUtil.optimizeBitmap(imagePath, 1024, 1024);
            KTLog.d("LanvotecScreenshot", "Preview screenshot,size="
                    + bitmap.getWidth() + "x" + bitmap.getHeight());
            moveImage.setImageBitmap(bitmap);
        } else if (imageUrl != null && imageUrl.length() > 0) {
            ImageLoaderPool.getInstance();
            ImageCache imageCache = ImageLoaderPool.getLargeLoader();
            DefaultImageLoader imageLoader = new DefaultImageLoader(moveImage, imageCache);
            String url = DefaultImageLoader
                    .sizedUrl(imageUrl, 768, 1024);
            imageLoader.loadImage(url, moveImage);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void releaseViews() {
        imageBytes = null;
        imagePath = null;
        imageUrl = null;
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {
    }

    @Override
    public int[] getClickableIds() {
        return null;
    }
}
