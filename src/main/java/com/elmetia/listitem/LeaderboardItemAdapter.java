/*
 * Renders one leaderboard row with rank, avatar, nickname and score for a ranked user. getView
 * inflates a fresh row and holder on every call, ignoring any view passed in, then bindData fills
 * it; bindActions attaches nothing. Ranks 1 to 3 are shown as badge backgrounds with no text, and
 * any other rank is shown as text.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.res.AppResources;
import com.elmetia.image.DefaultImageLoader;

public class LeaderboardItemAdapter extends ListItem {
    private com.elmetia.model.RankUser model;
    private DefaultImageLoader imageLoader;

    public LeaderboardItemAdapter(com.elmetia.model.RankUser model) {
        this.model = model;
        this.imageLoader = new DefaultImageLoader(this, ImageLoaderPool.getInstance().getSmallLoader());
        this.imageLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);
    }

    @Override
    public View getView(View mView, boolean isScrolling) {
        Context context = AppContext.getContext();
        // Because the row is always newly inflated, nothing from a recycled view carries over, and
        // the holder stored in the tag is never read back here.
        mView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.leaderboardItem, null);
        LeaderboardViewHolder holder = createViewHolder(mView);
        mView.setTag(holder);
        bindData(holder, isScrolling);
        bindActions(holder);
        return mView;
    }

    private LeaderboardViewHolder createViewHolder(View mView) {
        LeaderboardViewHolder holder = new LeaderboardViewHolder();
        holder.itemView = mView;
        holder.rankText = (TextView) mView.findViewById(AppResources.ViewIds.leaderboardRank);

        holder.avatar = (ImageView) mView.findViewById(AppResources.ViewIds.leaderboardAvatar);

        holder.nameText = (TextView) mView.findViewById(AppResources.ViewIds.leaderboardName);

        holder.scoreText = (TextView) mView.findViewById(AppResources.ViewIds.leaderboardScore);

        return holder;
    }

    private void bindData(LeaderboardViewHolder holder, boolean isScrolling) {

        if (model != null && holder != null) {
            // Text and background are cleared first so that only one of badge or number remains;
            // for example rank 2 gives the second badge with empty text, and rank 7 gives the text
            // "7" with no background.
            holder.rankText.setText("");
            holder.rankText.setBackgroundDrawable(null);
            
            KTLog.d("YpLeaderboardAdapterItem", "@@@enter YpLeaderboardAdapterItem  model.getFriend_rank()=" + model.rank
                    + ";model.getNick_name()=" + model.nickname);
            
            // friendRank must hold a decimal integer, since Integer.parseInt throws
            // NumberFormatException on anything else, including null; it is parsed again for each
            // comparison.
            if(Integer.parseInt(model.friendRank) == 1) {
                holder.rankText.setBackgroundResource(AppResources.DrawableIds.rankBadgeFirst);
            } else if(Integer.parseInt(model.friendRank) == 2) {
                holder.rankText.setBackgroundResource(AppResources.DrawableIds.rankBadgeSecond);
            } else if(Integer.parseInt(model.friendRank) == 3) {
                holder.rankText.setBackgroundResource(AppResources.DrawableIds.rankBadgeThird);
            } else {
                holder.rankText.setText(model.friendRank);
            }

            holder.nameText.setText(model.nickname);

            holder.scoreText.setText(model.score);

            if (!TextUtils.isEmpty(model.headUrl)) {
                // The URL is derived by sizedUrl with 60 by 60, and the third argument is true
                // only when the list is not scrolling.
                imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.headUrl, 60, 60), holder.avatar, isScrolling ? false : true);
            } else {
                holder.avatar.setImageResource(AppResources.DrawableIds.defaultAvatar);
            }
        }
    }

    private void bindActions(LeaderboardViewHolder holder) {

    }

    @Override
    public BaseModel getModel() {
        // Returns the ranked user this row was built with.
        return model;
    }

    class LeaderboardViewHolder {

        View itemView;

        TextView rankText;

        ImageView avatar;

        TextView nameText;

        TextView scoreText;

    }

}
