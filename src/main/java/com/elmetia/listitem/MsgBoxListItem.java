/*
 * Shows one message-box entry and drives its actions: claiming a reward, opening a link,
 * previewing the icon and deleting the message. getView inflates or reuses the row; bindView fills
 * text, colours and the per-type button chosen by getItemType; bindClickListeners wires the
 * matching handlers. A static deleteMode flag, shared by every row, switches between revealing a
 * delete button on long press and restoring the list on tap. claimReward and deleteItem both check
 * login, show a LoadingDialog, send an ApiClient request through an AuthCheckListener, and dismiss
 * the dialog in either the response or the auth-invalid callback.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.DateUtil;
import com.lanvotec.util.DigestUtil;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.MsgBoxListPage;
import com.elmetia.friends.PageDialogHelper;
import com.elmetia.friends.ScreenshotPreviewPage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PushMessage;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.open.KTRewardItem;
import com.elmetia.res.AppResources.Colors;
import com.elmetia.res.AppResources.Drawables;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.response.parse.RewardPagination;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.ui.DialogUtil;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginChecker;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 消息盒子 {@link MsgBoxListPage} 列表的每一项. 功能如下:
 * <ul>
 * <li>显示图标, 标题, 内容
 * <li>显示发送时间
 * <li>reward 消息可以领取奖励
 * <li>带地址的 notification 消息和 invite 消息可以打开链接
 * <li>长按显示删除按钮
 * </ul>
 *
 */
public class MsgBoxListItem extends ListItem {

    /**
     * Status strings drive the row: "0" renders black text, any other value gray, and "2" marks a
     * claimed reward.
     */
    protected PushMessage model;
    private DefaultImageLoader imageLoader;
    /**
     * Passed to the login checks and auth listeners, and the page a successfully deleted item is
     * removed from.
     */
    private MsgBoxListPage listPage;

    /**
     * Static, so one flag serves every row; a long press sets it, while a tap, a delete, a failed
     * login check or any rebind clears it.
     */
    private static boolean deleteMode = false;

    protected class MsgBoxItemHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView claimButton;
        ImageView arrowButton;
        TextView deleteButton;
        TextView timeText;
    }

    public MsgBoxListItem(PushMessage model, MsgBoxListPage msgBoxListPage) {
        this.model = model;
        listPage = msgBoxListPage;

        // 创建一个图片加载器, 其中包含一个占位图片
        ImageCache smallLoader = ImageLoaderPool.getInstance().getSmallLoader();

        imageLoader = new DefaultImageLoader(this, smallLoader);
        imageLoader.setPlaceholderResId(Drawables.defaultIcon);
    }

    @Override
    public BaseModel getModel() {
        return null;
    }

    @Override
    public View getView(View view, boolean isScrolling) {
        MsgBoxItemHolder holder;
        if (view == null) {
            Context mContext = AppContext.getContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(LayoutIds.msgBoxListItem, null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (MsgBoxItemHolder) view.getTag();
        }

        prepareForBind();
        bindView(holder, isScrolling);
        bindClickListeners(holder);

        // In delete mode a long press leaves the mode and refreshes, which rebinds every row and
        // so hides all delete buttons. Otherwise only this row's action buttons are swapped for
        // its delete button. Returning true consumes the event, so no click follows.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (MsgBoxListItem.deleteMode)
                {
                    MsgBoxListItem.deleteMode = false;
                    refreshList();
                } else {
                    toggleDeleteButtons(v, true);
                    MsgBoxListItem.deleteMode = true;
                }

                return true;
            }
        });

        // add onClick listener
        view.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // A tap on the row body always leaves delete mode and redraws the list, hiding any
                // delete button shown.
                MsgBoxListItem.deleteMode = false;
                refreshList();
            }
        });

        // Every bind clears the flag, so the rebind caused by refreshList also leaves the list in
        // normal mode.
        MsgBoxListItem.deleteMode = false;
        return view;
    }

    /**
     * 实例化一个MsgBoxListItem View的持有者
     *
     * @param view 需要被初始化的 View
     * @return 返回 View 的持有者对象
     */
    private MsgBoxItemHolder createHolder(View view) {
        // Each child is looked up once here; bindView, bindClickListeners and toggleDeleteButtons
        // all dereference these fields without null checks.
        MsgBoxItemHolder holder = new MsgBoxItemHolder();
        holder.icon = (ImageView) view.findViewById(ViewIds.msgBoxIcon);
        holder.title = (TextView) view.findViewById(ViewIds.msgBoxTitle);
        holder.subtitle = (TextView) view.findViewById(ViewIds.msgBoxSubtitle);
        holder.timeText = (TextView) view.findViewById(ViewIds.msgBoxTime);
        holder.claimButton = (TextView) view.findViewById(ViewIds.msgBoxClaim);
        holder.arrowButton = (ImageView) view.findViewById(ViewIds.msgBoxArrow);
        holder.deleteButton = (TextView) view.findViewById(ViewIds.msgBoxDelete);

        return holder;
    }

    // 0 - common
    // 1 - reward
    // 2 - notification with link
    // 3 - invite message with link
    private int getItemType()
    {
        // Worked cases: type "reward" gives 1 whatever the URL; "notification" with a URL gives 2
        // but without one falls through to 0; "invite" without a URL gives 0; a null or unknown
        // type also gives 0, since equals is called on the literal.
        if ("reward".equals(model.type))
        {
            return 1;
        } else if ("notification".equals(model.type))
        {
            if (!TextUtils.isEmpty(model.downloadUrl))
                return 2;
        }
        else if ("invite".equals(model.type) && !TextUtils.isEmpty(model.downloadUrl))
        {
            return 3;
        }

        return 0;
    }

    private void markAsClaimed(MsgBoxItemHolder viewHolder)
    {
        // Setting status "2" and refreshing the adapter makes bindView redraw this row with the
        // claimed label, a disabled claim button and gray text.
        model.status = "2";
        getAdapter().refresh();
    }

    /**
     * 将数据和视图进行绑定
     */
    private void bindView(MsgBoxItemHolder viewHolder, boolean isScrolling) {
        // Either null ends the bind before any view is touched.
        if (model == null || viewHolder == null) {
            return;
        }

        Context mContext = AppContext.getContext();
        // A null or empty icon URL hides the icon; otherwise the 120x120 variant is requested and
        // the icon is shown again, which a recycled row hidden earlier needs.
        if (TextUtils.isEmpty(model.iconUrl))
        {
            viewHolder.icon.setVisibility(View.GONE);
        } else
        {
            imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(model.iconUrl, 120, 120), viewHolder.icon, !isScrolling);
            viewHolder.icon.setVisibility(View.VISIBLE);
        }

        viewHolder.title.setText("" + model.title);
        viewHolder.subtitle.setText("" + model.content);

        int colorBlack = mContext.getResources().getColor(Colors.textBlack);
        int colorGray = mContext.getResources().getColor(Colors.textGray);

        // status must be non-null here, since equals is called on it.
        viewHolder.title.setTextColor(model.status.equals("0")? colorBlack : colorGray);
        viewHolder.subtitle.setTextColor(model.status.equals("0")? colorBlack : colorGray);
        // createTime is in seconds and the long literal makes the product a long in milliseconds,
        // e.g. 90 becomes 90000.
        viewHolder.timeText.setText("" + Tools.formatTime(mContext, model.createTime * 1000L));

        // The delete button starts hidden on every bind, so a recycled view never inherits another
        // row's delete state.
        viewHolder.deleteButton.setVisibility(View.GONE);

        switch(getItemType())
        {
            case 1:
                // A reward row stays claimable for every status except "2", which disables the
                // button and switches its label.
                viewHolder.claimButton.setEnabled(model.status.equals("2")? false : true);
                if (model.status.equals("2"))
                    viewHolder.claimButton.setText(StringIds.rewardClaimed);
                else
                    viewHolder.claimButton.setText(StringIds.claimReward);
                viewHolder.claimButton.setVisibility(View.VISIBLE);
                viewHolder.arrowButton.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                // Both link types share one layout: arrow shown and enabled, claim button hidden.
                viewHolder.arrowButton.setEnabled(true);
                viewHolder.arrowButton.setVisibility(View.VISIBLE);
                viewHolder.claimButton.setVisibility(View.GONE);
                break;
            default:
                viewHolder.arrowButton.setVisibility(View.GONE);
                viewHolder.claimButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置Item的点击监听器，包括领取按钮, 箭头, 图标以及删除按钮的点击事件
     *
     */
    private void bindClickListeners(final MsgBoxItemHolder viewHolder) {
        if (viewHolder != null) {
            // Only the button that bindView made visible for this type gets a listener; bindView
            // hides the other one, so an earlier row's listener left on it cannot run.
            switch(getItemType())
            {
                case 1:
                    // The listener captures this row's holder and model at bind time; each rebind
                    // replaces it.
                    viewHolder.claimButton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            claimReward(viewHolder);
                        }
                    });
                    viewHolder.claimButton.setOnTouchListener(new TouchFeedbackListener());
                    break;

                case 2:
                case 3:
                    viewHolder.arrowButton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The read report is sent with a null listener, so its result is not
                            // waited for and the link opens at once.
                            ApiClient.getInstance().readMessage(model.msgId, null);

                            // 打开消息中的地址
                            openLink();
                        }
                    });
                    viewHolder.arrowButton.setOnTouchListener(new TouchFeedbackListener());
                    break;
                default:
                    break;
            }

            // Every row gets this listener, but it acts only when an icon URL exists, and the
            // preview receives the unsized URL rather than the 120x120 variant.
            viewHolder.icon.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(model.iconUrl)) {
                        ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, model.iconUrl);
                        PageDialogHelper.showPage(page);
                    }
                }

            });

            // The listener is attached on every bind even though the button is visible only after
            // toggleDeleteButtons reveals it.
            viewHolder.deleteButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    deleteItem();
                }
            });
            viewHolder.deleteButton.setOnTouchListener(new TouchFeedbackListener());
        }
    }


    private void claimReward(final MsgBoxItemHolder viewHolder) {

        // When ensureLoggedIn reports false, nothing else runs: no dialog and no request.
        if (!LoginChecker.ensureLoggedIn(listPage))
        {
            return;
        }

        // The same device id fills both of the first two request arguments. If there is no current
        // user, userToken stays null and the request is still sent.
        String deviceId = SysUtils.generateDeviceId(AppContext.getContext());
        String gameId = "" + AppConfig.gameId;
        String msgId = model.msgId;
        String userToken = null;

        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null)
            userToken = user.userToken;

        // The dialog is attached before the request. Both onResponse and onAuthInvalid dismiss it,
        // so it closes on either route the listener takes.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.attachToRoot();

        AuthCheckListener authCheckListener = new AuthCheckListener(listPage, new ResponseListener() {
            @Override
            public void onResponse(ResponseObject response) {
                dialog.dismiss();
                final Context mContext = BasePage2.getActivity();
                // On success the rewards in the parsed result are signed locally and compared,
                // ignoring case, with the server's signature. The row is marked claimed and the
                // rewards are handed to CoreConfig only when the two match. An empty or differing
                // signature ends silently, with only the dialog closed.
                if (response.isSuccess()) {
                    JSONObject json = response.getJsonData();
                    String signature = json.optString("signature");
                    // The msg_id echoed in the response, not the local msgId, feeds the signature,
                    // so both must agree with what the server signed.
                    String msgId = json.optString("msg_id");
                    RewardPagination pg = (RewardPagination) response.getResult();

                    String sign = computeSignature(pg, msgId);

                    KTLog.v("YpMsgBoxListAdapterItem", "-------signature: " + signature + "--sign: " + sign);

                    if (!TextUtils.isEmpty(signature)
                            && signature.equalsIgnoreCase(sign)) {

                        markAsClaimed(viewHolder);
                        CoreConfig.getInstance().onRewardsReceived(pg.getRewards());
                        DialogUtil.showMessageDialog(mContext, mContext.getString(StringIds.claimSuccessMessage),
                                StringIds.confirm, StringIds.claimSuccessTitle,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }, false);
                    }
                } else {
                    KTLog.e("YpMsgBoxListAdapterItem", "getRewards failed, errorCode = "
                            + response.getErrorCode());
                    String tips;
                    switch (response.getErrorCode()) {
                    // Code 150105: an empty message gives the plain locked text. Otherwise the
                    // message is read as epoch seconds and formatted into the until text. A
                    // non-numeric message makes Long.parseLong throw.
                    case 150105: {
                        int stringId;
                        if (TextUtils.isEmpty(response.getMessage())) {
                            stringId = StringIds.accountLocked;
                            tips = mContext.getString(stringId);
                        } else {
                            stringId = StringIds.accountLockedUntil;
                            Date date = new Date(Long.parseLong(response.getMessage()) * 1000L);
                            tips = String.format(mContext.getString(stringId),
                                    DateUtil.formatDate(mContext, date));
                        }
                        break;
                    }
                    // For code 150803 the server's message is shown verbatim.
                    case 150803:
                        tips = response.getMessage();
                        break;
                    default:
                        tips = ErrorMessages.getMessage(response);
                        break;
                    }
                    // Nothing is shown when the chosen text is null or empty.
                    if (tips != null && !tips.equals("")) {
                        Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            // Overriding onAuthInvalid keeps the loading dialog from staying on screen when the
            // session check fails instead of reaching onResponse.
            @Override
            public void onAuthInvalid() {
                dialog.dismiss();
            }
        };
        ApiClient.getInstance().claimReward(deviceId, deviceId, gameId,
                msgId, userToken, authCheckListener);
    }

    /**
     * Joins each reward as typeId, "%3D", value, separating pairs with "%26", prefixes msgId, then
     * digests the app secret followed by that string. Example: msgId "m1" with rewards (3,10) and
     * (5,2) gives "m13%3D10%265%3D2". Reward order changes the result. With no rewards only msgId
     * is signed.
     */
    private static final String computeSignature(RewardPagination response,
            String msgId) {
        ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();
        String str = "";
        boolean isFirst = true;
        rewards = response.getRewards();
        for (KTRewardItem item : rewards) {
            str += ((isFirst) ? "" : "%26") + item.getTypeId() + "%3D"
                    + item.getValue();
            isFirst = false;
        }
        str = msgId + str;
        String secret = AppContext.getAppSecret();
        String sign = DigestUtil.digest(secret + str);
        return sign;
    }
    
    public void refreshList() {
        // An adapter refresh rebinds every row, which also clears deleteMode in getView.
        getAdapter().refresh();
    }

    private void deleteItem() {
        // A failed login check leaves delete mode without redrawing, so a shown delete button
        // stays until the next refresh.
        if (!LoginChecker.ensureLoggedIn(listPage)) {
            MsgBoxListItem.deleteMode = false;
            return;
        }

        final LoadingDialog waitDialog;
        waitDialog = new LoadingDialog();
        waitDialog.attachToRoot();
        String userToken = null;

        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null)
            userToken = user.userToken;

        Context context = AppContext.getContext();

        AuthCheckListener listener = new AuthCheckListener(listPage, new ResponseListener() {
            @Override
            public void onResponse(ResponseObject response) {
                waitDialog.dismiss();

                Context mContext = AppContext.getContext();

                String message = null;
                if (response.isSuccess()) {
                    // Success removes this item from the page, then shows a toast; failures map
                    // the lock code 150105 like claimReward does and otherwise use ErrorMessages.
                    listPage.removeItem(MsgBoxListItem.this);
                    message = mContext.getString(StringIds.deleteSuccess);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    KTLog.e("YpMsgBoxListAdapterItem", "deleteItem failed, errorCode = "
                            + response.getErrorCode());

                    switch (response.getErrorCode()) {
                    case 150105:
                        int stringId;
                        if (TextUtils.isEmpty(response.getMessage())) {
                            stringId = StringIds.accountLocked;
                            message = mContext.getString(stringId);
                        } else {
                            stringId = StringIds.accountLockedUntil;
                            Date date = new Date(Long.parseLong(response.getMessage()) * 1000L);
                            message = String.format(mContext.getString(stringId),
                                    DateUtil.formatDate(mContext, date));
                        }
                        break;
                    default:
                        message = ErrorMessages.getMessage(response);
                        break;
                    }

                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public void onAuthInvalid() {
                waitDialog.dismiss();
            }
        };

        ApiClient.getInstance().deleteMessage(SysUtils.generateDeviceId(context), SysUtils.generateDeviceId(context),
                model.msgId, "" + AppConfig.gameId, userToken, listener);

        // The flag is cleared as soon as the request is sent, before any response arrives.
        MsgBoxListItem.deleteMode = false;
    }

    public void toggleDeleteButtons(View v, boolean isShowDeleteButton) {
        MsgBoxItemHolder holder;
        if (v == null) {
            Context mContext = AppContext.getContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(LayoutIds.msgBoxListItem, null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (MsgBoxItemHolder) v.getTag();
        }

        // For types 1 to 3 both action buttons are hidden while delete shows and both are made
        // visible when it hides. For plain messages the action buttons always stay hidden and only
        // the delete button changes.
        switch (getItemType()) {
        case 1:
        case 2:
        case 3:
            holder.claimButton.setVisibility(isShowDeleteButton ? View.GONE : View.VISIBLE);
            holder.arrowButton.setVisibility(isShowDeleteButton ? View.GONE : View.VISIBLE);
            holder.deleteButton.setVisibility(isShowDeleteButton ? View.VISIBLE : View.GONE);
            break;
        default:
            holder.claimButton.setVisibility(View.GONE);
            holder.arrowButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(isShowDeleteButton ? View.VISIBLE : View.GONE);
            break;
        }
    }

    /**
     * Only called for types 2 and 3, which both carry a download address.
     */
    public void openLink()
    {
        if (model != null)
        {
            Context context;
            // 打开消息中的地址
             String url = model.downloadUrl;
             // ACTION_VIEW lets the system pick a handler for the URL's scheme, e.g. a browser for
             // an http address.
             Intent it  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
             context = AppContext.getContext();
             // The SDK's context is the game's activity (ElmeTia.init), so the link opens over it.
             context.startActivity(it);
        }
    }
}
