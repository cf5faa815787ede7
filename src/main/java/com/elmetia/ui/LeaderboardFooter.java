/*
 * A leaderboard list footer that shows up to three friends, plus buttons to see all friends and to
 * add friends. The constructor inflates the footer and wires its buttons, then requests the
 * friends list. A successful response appends one row per friend, so the view from getView may be
 * shown before any rows exist. Each row has an avatar, a nickname, up to three game icons and an
 * invite button. Every image goes through loadImage, which keeps the view's current picture unless
 * a bitmap arrives.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.api.ApiClient;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.FriendsPage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.AuthorizedGame;
import com.elmetia.model.UserProfile;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.UserListPagination;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.widget.NoClickStateImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderboardFooter extends ListItem {

    private View footerView;
    private FriendsPage page;
    private View moreButton;
    private String leaderboardId;
    /**
     * Caps the friend rows: showFriends adds the smaller of the returned user count and this
     * value.
     */
    private final int maxFriends = 3;

    public LeaderboardFooter(String leaderboardId, FriendsPage page) {
        this.leaderboardId = leaderboardId;
        this.page = page;
        setup();
    }

    private void setup() {
        // createFooter must run first, because the response handler started by loadFriends looks
        // up the friend list inside footerView.
        createFooter();
        loadFriends();
    }

    private void createFooter() {
        // The result of getActivity is dereferenced at once, so BasePage2 must already hold a live
        // activity.
        Activity mActivity = BasePage2.getActivity();
        View inflated = mActivity.getLayoutInflater().inflate(AppResources.LayoutIds.leaderboardFooter, null);
        moreButton = inflated.findViewById(AppResources.ViewIds.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page.showAllFriends();

            }
        });
        View addView = inflated.findViewById(AppResources.ViewIds.addFriendButton);
        addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the shared CoreConfig, then runs task 2. Only after that task finishes,
                // and only if a user is then logged in, does it run the task keyed by this
                // footer's leaderboard id, with no callback.
                CoreConfig.getInstance().reset();
                CoreConfig.getInstance().runTask(2, new CoreConfig.TaskCallback() {

                    @Override
                    public void onFinished() {
                        if (UserManager.getInstance().getCurrentUser() != null) {
                            CoreConfig.getInstance().runTask(leaderboardId, null);
                        }
                    }
                });
            }
        });
        footerView = inflated;
    }

    private void loadFriends() {
        // Asks for the friends list for this game with the current token, the channel id, the
        // platform string android and 1. Only successful responses reach showFriends; failures are
        // dropped without a message.
        ApiClient.getInstance().getFriendsList(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), CoreConfig.channelId, "android", 1, new ResponseListener() {

            @Override
            public void onResponse(ResponseObject responseObject4Other) {
                if (responseObject4Other.isSuccess()) {

                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("add", "leader board");
                    // The cast assumes a successful friends response always carries a
                    // UserListPagination result.
                    UserListPagination pagination4Other = (UserListPagination) responseObject4Other.getResult();
                    showFriends(pagination4Other);
                }
            }
        });
    }

    private void showFriends(UserListPagination pagination4Other) {
        // A null pagination or a total of zero leaves the list untouched. Otherwise the count is
        // capped, so 5 users give 3 rows and 2 users give 2. A divider is appended after every
        // row, the last one included.
        if (pagination4Other != null && pagination4Other.getTotal() > 0) {
            Activity mActivity = BasePage2.getActivity();
            LinearLayout otherView = (LinearLayout) footerView.findViewById(AppResources.ViewIds.friendList);
            ArrayList<UserProfile> users = pagination4Other.getUsers();
            int count = users.size() <= maxFriends ? users.size() : maxFriends;
            for (int index = 0; index < count; index++) {
                UserProfile friendModel = users.get(index);
                otherView.addView(createFriendRow(friendModel));
                View lineView = LayoutInflater.from(mActivity).inflate(AppResources.LayoutIds.divider, null);
                otherView.addView(lineView);
            }
        }
    }

    /**
     * Inflates one friend row and fills it. Three game-icon views are built in code for every row,
     * and only as many as the friend has games, up to three, stay visible. The invite button
     * disables itself after a successful invite.
     */
    private View createFriendRow(final UserProfile friendModel) {
        final Activity mActivity = BasePage2.getActivity();
        View itemView = mActivity.getLayoutInflater()
                .inflate(AppResources.LayoutIds.friendItem, null);
        ImageView headImage = (ImageView) itemView
                .findViewById(AppResources.ViewIds.headImage);
        TextView nickname = (TextView) itemView
                .findViewById(AppResources.ViewIds.nickname);

        final ImageView addButton = (ImageView) itemView
                .findViewById(AppResources.id.add_button);
        ViewGroup imageGroup = (ViewGroup) itemView
                .findViewById(AppResources.ViewIds.gameIcons);
        final int wh = mActivity.getResources().getDimensionPixelSize(
                AppResources.DimenIds.gameIconSize);

        // Each icon is a square of gameIconSize pixels, with gameIconMargin applied on all four
        // sides.
        final ImageView[] imageViews = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
            NoClickStateImageView imageview = new NoClickStateImageView(mActivity);
            imageview.setBackgroundResource(AppResources.DrawableIds.gameIconBackground);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int padding = mActivity.getResources().getDimensionPixelSize(AppResources.DimenIds.gameIconMargin);
            lp.setMargins(padding, padding, padding, padding);
            imageview.setLayoutParams(lp);
            imageGroup.addView(imageview);
            imageViews[i] = imageview;
        }

        // len is the number of authorized games capped at 3, or 0 when the list is null; 5 games
        // give 3, and 2 games give 2 with the third view later hidden.
        final int len = friendModel.getAuthorizedGames() == null ? 0 : friendModel.getAuthorizedGames().size() > 3 ? 3 : friendModel.getAuthorizedGames().size();

        for (int i = 0; i < len; i++) {
            // Icons can be requested twice, here and again in the loop below, so the same view may
            // receive two load callbacks. A null game is left to that loop.
            if (friendModel.getAuthorizedGames().get(i) != null) {
                loadImage(friendModel.getAuthorizedGames().get(i).icon, imageViews[i]);
            }
        }

        // The default avatar is set first, so it remains when the URL is null or empty or when the
        // load fails, since loadImage ignores failures.
        headImage.setImageResource(AppResources.DrawableIds.defaultHead);
        if (friendModel.getHeadUrl() != null
                && !"".equals(friendModel.getHeadUrl())) {
            loadImage(friendModel.getHeadUrl(), headImage);
        }

        nickname.setText(friendModel.getNickName());

        // With no games the whole icon group is removed from layout, not just left empty.
        if (len > 0) {
            imageGroup.setVisibility(View.VISIBLE);
        } else {
            imageGroup.setVisibility(View.GONE);
        }

        for (int i = 0; i < len; i++) {
            imageViews[i].setVisibility(View.VISIBLE);
            // Captured as final so the click listener below opens the game belonging to this slot.
            final AuthorizedGame games = friendModel.getAuthorizedGames().get(i);
            // A null game or an empty icon URL gets the default icon; a null game opens nothing.
            if (games != null && !"".equals(games.icon)) {
                loadImage(games.icon, imageViews[i]);
            } else {
                imageViews[i].setImageResource(AppResources.DrawableIds.defaultGameIcon);
            }
            imageViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (games != null) {
                        openUrl(games.url);
                    }
                }
            });
        }
        // Hides the unused slots; for example, len 1 hides the views at indices 1 and 2.
        for (int i = len; i < 3; i++) {
            imageViews[i].setVisibility(View.GONE);
        }

        addButton.setBackgroundResource(AppResources.DrawableIds.addFriend);

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends an invite for this friend's user id with the same game id, token and
                // channel as the list request.
                ApiClient.getInstance().inviteFriend(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), CoreConfig.channelId, friendModel.getUserId(), new ResponseListener() {

                    @Override
                    public void onResponse(ResponseObject responseObject) {
                        if (responseObject.isSuccess()) {
                            // Reads the activity from BasePage2 at response time, not the one
                            // captured when the row was built.
                            Toast.makeText(BasePage2.getActivity(), BasePage2.getActivity().getResources().getString(AppResources.StringIds.inviteSent), Toast.LENGTH_SHORT).show();

                            HashMap<String, String> resultMap = new HashMap<String, String>();
                            resultMap.put("invite", "leaderboard_list");
                            // Removing the listener and switching to the done drawable keeps this
                            // row from inviting the same friend again. On failure the button stays
                            // active so the user can retry.
                            addButton.setOnClickListener(null);
                            addButton.setBackgroundResource(AppResources.DrawableIds.addFriendDone);
                        } else {
                            String text = ErrorMessages.getMessage(responseObject);
                            Toast.makeText(BasePage2.getActivity(), text,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return itemView;
    }


    /**
     * Starts the activity from the SDK's context, the game's activity (ElmeTia.init).
     */
    public void openUrl(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppContext.getContext().startActivity(it);
    }

    /**
     * moreButton is assigned in createFooter, so hideMore and showMore work at any time after
     * construction.
     */
    public void hideMore() {
        moreButton.setVisibility(View.GONE);
    }

    public void showMore() {
        moreButton.setVisibility(View.VISIBLE);
    }

    private void loadImage(final String imageUrl, final ImageView img) {
        // getInstance is called first and its result is discarded; the loader itself comes from
        // the static getSmallLoader.
        ImageLoaderPool.getInstance();
        // Requests a 60 by 60 variant through sizedUrl. Failures are ignored, and a null bitmap
        // leaves the current image in place. When one view receives two loads, the callback that
        // arrives last sets the final picture.
        ImageLoaderPool.getSmallLoader().load(DefaultImageLoader.sizedUrl(imageUrl, 60, 60), new BitmapLoadListener() {

            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                }
            }
        });
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public View getView(View mView, boolean isScrolling) {
        // Ignores the recycled view and always returns the single footer built in the constructor.
        return getFooterView();
    }

    @Override
    public BaseModel getModel() {
        // The footer has no model of its own.
        return null;
    }

}
