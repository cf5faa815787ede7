/*
 * Renders one incoming friend request with avatar, nickname and a fixed description, and lets the
 * user accept it or, after a long press, reject it. getView reuses the holder cached in the view
 * tag, binds data, then wires the buttons and row gestures. The accept and reject handlers call
 * the API client with the game id, the current user's token and the request id. On success either
 * handler lowers the stored friend request count by one and asks the owning page to remove this
 * item; on failure the error text from the response is shown as a toast. A static flag shared by
 * every item records whether the delete button is showing.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.api.ApiClient;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.FriendRequestPage;
import com.elmetia.res.AppResources;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

/**
 * The Class FriendRequestItem.
 */
public class FriendRequestItem extends ListItem {
    /**
     * Owning page; the response handlers call its removeRequest with this item after a successful
     * accept or reject.
     */
    private FriendRequestPage page;
    /** The model. */
    protected com.elmetia.model.FriendRequest model;

    /** The image loader. */
    private DefaultImageLoader imageLoader;
    /**
     * Static, so one value is shared by all friend request items; getView resets it to false after
     * wiring each row, and the long-press, click and reject handlers also change it.
     */
    private static boolean deleteMode = false;

    /**
     * Instantiates a new friend request item.
     * 
     * @param page
     *            the page
     * @param model
     *            the model
     */
    public FriendRequestItem(FriendRequestPage page, com.elmetia.model.FriendRequest model) {
        super();
        this.page = page;
        this.model = model;
        this.imageLoader = new DefaultImageLoader(this, ImageLoaderPool.getInstance().getSmallLoader());
        this.imageLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);

    }

    @Override
    public BaseModel getModel() {
        return null;
    }

    /** Refresh list. */
    public void refreshList() {
        // Called by the row click handler after it clears the shared delete flag.
        getAdapter().refresh();
    }

    @Override
    public View getView(View mView, boolean scrolling) {
        final RequestViewHolder holder;

        // As with other rows, inflation and view lookup happen only for a new row; a recycled view
        // supplies its holder from the tag.
        if (mView == null) {
            Context context = AppContext.getContext();
            mView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.friendRequestItem, null);
            holder = createViewHolder(mView);
            mView.setTag(holder);
        } else {
            holder = (RequestViewHolder) mView.getTag();
        }
        bindData(holder, scrolling);

        bindActions(holder);
        // A long press toggles between the two buttons: from normal mode it shows delete and hides
        // confirm, and when the flag is already set it switches back to confirm. Returning true
        // consumes the press so no click follows.
        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (deleteMode) {
                    deleteMode = false;

                    holder.confirmButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    setDeleteMode(v, true);
                    deleteMode = true;

                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.confirmButton.setVisibility(View.GONE);
                }
                return true;
            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short tap on the row clears the shared flag and refreshes the list instead of
                // acting on the request.
                deleteMode = false;
                refreshList();
            }
        });
        // Reset after wiring, so the next long press enters delete mode unless another row has set
        // the flag first.
        deleteMode = false;

        return mView;
    }

    /**
     * Shows exactly one of the delete and confirm buttons: true shows delete, false shows confirm.
     * A null view gets a newly inflated row with its holder before the change is applied.
     */
    public void setDeleteMode(View mView, boolean isShowDeleteButton) {
        RequestViewHolder holder;
        if (mView == null) {
            Context context = AppContext.getContext();
            mView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.friendRequestItem, null);
            holder = createViewHolder(mView);
            mView.setTag(holder);
        } else {
            holder = (RequestViewHolder) mView.getTag();
        }

        holder.deleteButton.setVisibility(isShowDeleteButton ? View.VISIBLE : View.GONE);
        holder.confirmButton.setVisibility(!isShowDeleteButton ? View.VISIBLE : View.GONE);

    }

    /**
     * Creates the view holder.
     * 
     * @param mView
     *            the m view
     * @return the request view holder
     */
    private RequestViewHolder createViewHolder(View mView) {
        RequestViewHolder holder = new RequestViewHolder();
        holder.avatar = (ImageView) mView.findViewById(AppResources.ViewIds.requestAvatar);
        holder.nameText = (TextView) mView.findViewById(AppResources.ViewIds.requestName);
        holder.subtitleText = (TextView) mView.findViewById(AppResources.ViewIds.requestDescription);
        holder.confirmButton = (TextView) mView.findViewById(AppResources.ViewIds.requestConfirm);
        holder.deleteButton = (TextView) mView.findViewById(AppResources.ViewIds.requestDelete);
        return holder;
    }

    /**
     * Bind data.
     * 
     * @param holder
     *            the holder
     * @param scrolling
     *            the scrolling
     */
    private void bindData(RequestViewHolder holder, boolean scrolling) {
        if (model != null && holder != null) {
            // The avatar load needs a user with a non-empty head URL; otherwise the default avatar
            // is set directly.
            if (model.getUser() != null && model.getUser().getHeadUrl() != null
                    && !"".equals(model.getUser().getHeadUrl())) {
                imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.getUser().getHeadUrl(), 60, 60), holder.avatar,
                        !scrolling);
            } else {
                // set default icon
                holder.avatar.setImageResource(AppResources.DrawableIds.defaultAvatar);
            }
            // A request without a user shows an empty name.
            holder.nameText.setText(model.getUser() != null ? model.getUser().getNickName() : "");
            holder.subtitleText.setText(AppResources.StringIds.friendRequestDescription);
        }

    }

    /**
     * Bind actions.
     * 
     * @param holder
     *            the holder
     */
    private void bindActions(final RequestViewHolder holder) {
        // While the flag is set, the visibility chosen by the long press is left as it is, so a
        // rebind does not hide the delete button.
        if (!deleteMode) {
            holder.confirmButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game id becomes a string by concatenation, and the request id is read from
                // the bound model when the button is clicked.
                ApiClient.getInstance().rejectFriendRequest("" + AppConfig.gameId, UserManager.getInstance().getToken(),
                        model.getRequestId(), new ResponseListener() {

                            @Override
                            public void onResponse(ResponseObject response) {
                                if (response.isSuccess()) {
                                    deleteMode = false;
                                    Context context = AppContext.getContext();
                                    // The stored count is read and written back one lower, so a
                                    // stored 3 becomes 2; the shared flag is cleared first so
                                    // later binds show confirm.
                                    Tools.setFriendRequestCount(context, Tools.getFriendRequestCount(context) - 1);
                                    page.removeRequest(FriendRequestItem.this);
                                } else {
                                    String text = ErrorMessages.getMessage(response);
                                    // Errors are shown against the page activity rather than the
                                    // application context.
                                    Toast.makeText(BasePage2.getActivity(), text, Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
            }
        });
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().acceptFriendRequest("" + AppConfig.gameId, UserManager.getInstance().getToken(),
                        model.getRequestId(), new ResponseListener() {

                            @Override
                            public void onResponse(ResponseObject response) {
                                // Unlike the reject path, this handler uses the page activity for
                                // both the count update and the toast text.
                                Context context = BasePage2.getActivity();

                                if (response.isSuccess()) {
                                    Tools.setFriendRequestCount(context, Tools.getFriendRequestCount(context) - 1);

                                    page.removeRequest(FriendRequestItem.this);
                                    Toast.makeText(context, context.getString(AppResources.StringIds.friendRequestAccepted), Toast.LENGTH_SHORT)
                                            .show();
                                    ;

                                } else {
                                    String text = ErrorMessages.getMessage(response);
                                    Toast.makeText(BasePage2.getActivity(), text, Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
            }
        });
        // Only the confirm button gets touch feedback.
        holder.confirmButton.setOnTouchListener(new TouchFeedbackListener());

    }

    /**
     * The Class RequestViewHolder.
     */
    protected class RequestViewHolder {

        /** The avatar. */
        ImageView avatar;

        /** The name text. */
        TextView nameText;

        /** The subtitle text. */
        TextView subtitleText;

        /** The delete button. */
        TextView deleteButton;

        /** The confirm button. */
        TextView confirmButton;
    }

}
