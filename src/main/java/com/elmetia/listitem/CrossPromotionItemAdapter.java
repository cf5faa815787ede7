/*
 * Renders one cross-promotion row for a game summary and opens that game's download link when the
 * icon or arrow is tapped. getView inflates the row layout on first use and caches a
 * CrossPromotionViewHolder in the view tag. It then has bindHolder fill the icon, title and
 * description, and has resetHolder attach click handlers to the current row. openGameLink reports
 * a stats event carrying the row's position, then launches a view intent on the model's download
 * URL.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.stats.StatsReporter;
import com.elmetia.core.AppContext;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.res.AppResources;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.HashMap;

/**
 * Extends GameIconItem, whose inherited model field supplies the game summary read by the bind and
 * link methods.
 */
public class CrossPromotionItemAdapter extends GameIconItem {
    /**
     * Position given to the constructor; it is used only as the "at" attribute of the stats event.
     */
    private int index;
    private DefaultImageLoader iconLoader;

    public CrossPromotionItemAdapter(com.elmetia.model.GameSummary m, int i) {
        super(m);
        index = i;
        // Each item owns its own loader, built over the shared small loader from the pool, with
        // the default game icon as placeholder.
        iconLoader = new com.elmetia.image.DefaultImageLoader(this, ImageLoaderPool.getInstance().getSmallLoader());
        iconLoader.setPlaceholderResId(AppResources.DrawableIds.defaultGameIcon);
    }

    @Override
    public View getView(View mView, boolean scrolling) {
        CrossPromotionViewHolder mHolder;
        // A recycled row already carries its holder in the tag, so inflation and view lookup
        // happen only for a new row.
        if (mView == null) {
            Context context = AppContext.getContext();
            mView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.crossPromotionItem, null);
            mHolder = createHolder(mView);
            mView.setTag(mHolder);
        } else {
            mHolder = (CrossPromotionViewHolder) mView.getTag();
        }
        // Binding and listener setup run on both paths, so a recycled row shows this item's data
        // and its taps reach this item's openGameLink.
        bindHolder(mHolder, scrolling);
        resetHolder(mHolder);
        return mView;
    }
    class CrossPromotionViewHolder extends IconHolder {
        TextView titleText;
        TextView descriptionText;
        ImageView arrowIcon;
    }
    private CrossPromotionViewHolder createHolder(View mView) {
        CrossPromotionViewHolder mHolder = new CrossPromotionViewHolder();
        mHolder.avatar = (ImageView) mView.findViewById(AppResources.ViewIds.promotionIcon);
        mHolder.titleText = (TextView) mView.findViewById(AppResources.ViewIds.promotionTitle);
        mHolder.descriptionText = (TextView) mView.findViewById(AppResources.ViewIds.promotionDescription);
        mHolder.arrowIcon = (ImageView) mView.findViewById(AppResources.ViewIds.promotionArrow);
        return mHolder;
    }

    private void bindHolder(CrossPromotionViewHolder mHolder, boolean scrolling) {
        if (model != null && mHolder != null) {
            // No load is started when the icon URL is null or empty; the default icon shows.
            if (model.getIconUrl() != null && !"".equals(model.getIconUrl())) {
                // The URL is derived by sizedUrl with 60 by 60, and the third argument is true
                // only while the list is not scrolling.
                iconLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getIconUrl(), 60, 60), mHolder.avatar, !scrolling);
            } else {
                mHolder.avatar.setImageResource(AppResources.DrawableIds.defaultGameIcon);
            }

            // String concatenation keeps setText from receiving null; a null name or description
            // is shown as the text "null".
            mHolder.titleText.setText("" + model.getName());
            mHolder.descriptionText.setText("" + model.getDescription());

        }

    }

    private void resetHolder(CrossPromotionViewHolder mHolder) {
        if (mHolder != null) {
            // Listeners are replaced on every bind because the row view may have served another
            // item before.
            mHolder.arrowIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openGameLink();
                }
            });
            mHolder.arrowIcon.setOnTouchListener(new TouchFeedbackListener());
            mHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGameLink();
                }
            });
        }

    }

    public void openGameLink() {
        if (model != null) {
            HashMap<String, String> attrs = new HashMap<String, String>();
            attrs.put("download", "browser");
            // For an item built with index 4, the map sent is {download=browser, at=4}.
            attrs.put("at", "" + index);
            StatsReporter.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_more_game", attrs);

            String url = model.getDownloadUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppContext.getContext().startActivity(intent);
        }
    }
}
