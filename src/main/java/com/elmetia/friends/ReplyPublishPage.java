/*
 * Builds the reply screen for the topic in topicModel: a text field capped at 1000 characters plus
 * an image area. The add button opens a picker only while no image bytes are stored. A picked
 * bitmap gets a thumbnail row and is compressed to JPEG in the background, with the bytes kept in
 * selectedImages keyed by file path. publishReply sends the text, those bytes and the topic id. On
 * success it raises the topic's reply count, updates the current user, notifies listeners and
 * closes; on failure it turns the error code into a toast. No draft is loaded or saved.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.ViewUtil;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.DateUtil;
import com.lanvotec.util.bitmap.BitmapUtil;

import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.Changes;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.manager.UserManager.LoginListener;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserModel;
import com.elmetia.net.ManageHub;
import com.elmetia.net.MessageListener;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImagePicker;
import com.elmetia.ui.TextLimitHint;
import com.elmetia.ui.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReplyPublishPage extends BasePage2 implements LoginListener {
    /**
     * Maps file path to JPEG bytes, filled only after compression. It is created lazily and
     * dropped in releaseViews.
     */
    private LinkedHashMap<String, byte[]> selectedImages;

    /**
     * The topic being replied to. Its id goes to publishTopicReply, and its reply count is raised
     * on success. It is set to null in releaseViews.
     */
    private TopicModel topicModel;

    /**
     * Registers with UserManager so login changes are recorded for this page.
     */
    public ReplyPublishPage(boolean isSubPage, TopicModel topicModel) {
        super(isSubPage);
        this.topicModel = topicModel;
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.layout.publish_reply_page;
    }

    @Override
    protected void bindContent(View v) {
        EditText contentEdit = (EditText) v.findViewById(AppResources.id.reply_content_edit);

        contentEdit.setMaxLines(1000);
        View showAddActionView = v.findViewById(AppResources.id.reply_add_action_layout);
        View btnAddImage = v.findViewById(AppResources.id.reply_add_image_button);
        // Starts with the action layout hidden and the add button shown. onImagePicked swaps them,
        // and a delete swaps them back.
        showAddActionView.setVisibility(View.GONE);
        btnAddImage.setVisibility(View.VISIBLE);
        TextView surplusCharacter = (TextView) v.findViewById(AppResources.id.surplus_character_text);
        Activity mActivity = getActivity();
        // Binds the 1000-character limit to the remaining-character label.
        new TextLimitHint(mActivity).bindLengthLimit(contentEdit, surplusCharacter, 1000);
    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
        this.selectedImages = null;
        this.topicModel = null;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        // Consumes login changes recorded while hidden; null means none are pending.
        Changes changes = UserManager.getInstance().consumeChanges(this);
        if (changes != null) {
            onLoginChanged(changes.hasNews);
        }
    }

    @Override
    public void onVisibilityChanged(boolean displaying) {

    }

    @Override
    protected void onViewCreated(Activity activity, final View pageView) {
        TitleBarInfo titleObject = getTitleBarInfo();
        // The publish button validates the text first; empty text shows a toast and sends nothing.
        setRightButton(AppResources.drawable.btn_publish, AppResources.drawable.btn_publish_selected, new OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText contentEdit = (EditText) pageView.findViewById(AppResources.id.reply_content_edit);
                if (isContentValid(contentEdit.getEditableText().toString())) {
                    publishReply();
                }
            }
        });
        setTitleBarInfo(titleObject);
    }

    /**
     * A path already in the map only hides the loading shown by onImagePicked. Otherwise the
     * method inflates a publish_image_item row, wires delete and preview, hides the add button and
     * starts compression, which later stores the bytes.
     */
    private void addImage(final Bitmap bitmap, final String filePath) {
        Activity mActivity = getActivity();
        if (getSelectedImages().containsKey(filePath)) {
            hideLoading();
        } else {
            final View parentView = getPageView();
            final ViewGroup imageGroup = (ViewGroup) parentView.findViewById(AppResources.id.reply_image_group);
            final View imageLayout = mActivity.getLayoutInflater().inflate(AppResources.layout.publish_image_item, imageGroup, false);
            final ImageView gameImage = (ImageView) imageLayout.findViewById(AppResources.id.publish_image);
            ImageView deleteImage = (ImageView) imageLayout.findViewById(AppResources.id.publish_image_delete);
            final View btnAddImage = parentView.findViewById(AppResources.id.reply_add_image_button);
            deleteImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the row and its bytes, then restores the layout that bindContent
                    // set: action layout hidden, add button visible.
                    imageGroup.removeView(imageLayout);
                    getSelectedImages().remove(filePath);
                    parentView.findViewById(AppResources.id.reply_add_action_layout).setVisibility(View.GONE);
                    btnAddImage.setVisibility(View.VISIBLE);
                }
            });
            gameImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Until the compressed bytes are stored, HashMap.get returns null here.
                    final byte[] data = getSelectedImages().get(filePath);
                    // Opens the stored bytes in a preview page shown as a dialog.
                    ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, data, null);
                    PageDialogHelper.showPage(page);
                }
            });
            imageGroup.addView(imageLayout);
            btnAddImage.setVisibility(View.GONE);
            cacheImageAndShow(filePath, bitmap, gameImage);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 60 on a new thread, then hands a callback to
     * ManageHub that stores the bytes, unless the thumbnail was deleted meanwhile, hides loading
     * and shows a thumbnail. The thumbnail is decoded from the compressed bytes, so it shows what
     * will be uploaded. The lock covers only starting the thread; the map write runs on the UI
     * thread, as every other use of the map does.
     */
    private synchronized void cacheImageAndShow(final String filePath, final Bitmap bitmap, final ImageView imageview) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final byte[] data = BitmapUtil.bitmapToJpeg(bitmap, 60);
                ManageHub.getInstance().send(new MessageListener() {

                    @Override
                    public void onMessage(Message msg) {
                        if (imageview.getParent().getParent() != null) {
                            getSelectedImages().put(filePath, data);
                        }
                        Activity mActivity = getActivity();
                        hideLoading();
                        int wh = mActivity.getResources().getDimensionPixelSize(AppResources.dimen.publish_image_size);
                        imageview.setImageBitmap(BitmapUtil.optimizeBitmap(data, wh, wh));
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the text, shows loading and copies the stored bytes. It calls publishTopicReply with
     * AppConfig.gameId, the text, images, the topic id and the user's token.
     */
    private void publishReply() {
        final Activity mActivity = getActivity();
        View v = getPageView();
        EditText contentEdit = (EditText) v.findViewById(AppResources.id.reply_content_edit);
        String content = contentEdit.getEditableText().toString();
        showLoading();

        ArrayList<byte[]> images = new ArrayList<byte[]>();
        // The map's values come back in the order images were added.
        for (byte[] data : getSelectedImages().values()) {
            images.add(data);
        }

        final ResponseListener listener = new ResponseListener() {

            @Override
            public void onResponse(final ResponseObject responseObject) {
                // A response arriving after close() is dropped, and loading is not hidden.
                if (!isClosed()) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();

                            int messageResId = AppResources.string.reply_publish_success;
                            String text = mActivity.getString(messageResId);
                            if (responseObject.isSuccess()) {
                                messageResId = AppResources.string.reply_publish_success;
                                // The local model's count is raised before notifyTopicAdded, so
                                // listeners receive the updated topicModel. For example, 4 replies
                                // become 5.
                                topicModel.setReplyCount(topicModel.getReplyCount() + 1);

                                UserModel loginUser = UserManager.getInstance().getCurrentUser();
                                // The current user's topicCount is raised by one and stored back
                                // through setCurrentUser.
                                loginUser.topicCount++;
                                UserManager.getInstance().setCurrentUser(loginUser);

                                TopicNotifier.getInstance().notifyTopicAdded(topicModel);

                                text = mActivity.getString(messageResId);
                                // The page closes before notifyDefaultChange. The toast below
                                // still shows because it uses the activity, not the page.
                                close();

                                ChangeNotifier.getInstance().notifyDefaultChange();

                            } else {
                                // Only the numeric error code is logged; the server message is
                                // used below.
                                KTLog.e("YpPublishReplyPage", "publishTopicReply failed, errorCode = " + responseObject.getErrorCode());
                                switch (responseObject.getErrorCode()) {
                                    // 150105 means posting is forbidden. With no message, or one
                                    // that is not all digits, a plain notice is shown. Otherwise
                                    // the message is seconds: "1500000000" becomes 1500000000000 ms.
                                    case 150105:
                                        if (TextUtils.isEmpty(responseObject.getMessage())
                                                || !TextUtils.isDigitsOnly(responseObject.getMessage())) {
                                            messageResId = AppResources.string.publish_forbidden;
                                            text = mActivity.getString(messageResId);
                                        } else {
                                            messageResId = AppResources.string.publish_forbidden_until;

                                            // The message holds a Unix timestamp in seconds
                                            Date date = new Date(Long.parseLong(responseObject.getMessage()) * 1000L);

                                            text = String.format(mActivity.getString(messageResId),
                                                    DateUtil.formatDate(mActivity, date));
                                        }
                                        break;
                                    // 150302 shows the server's message, as other codes do.
                                    case 150302:
                                    default:
                                        text = ErrorMessages.getMessage(responseObject);
                                        break;
                                }
                            }
                            // Shown for both outcomes. On failure the text comes from the switch;
                            // on success it is reply_publish_success.
                            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // On an invalid login, only loading is hidden, so the spinner does not stay up.
        AuthCheckListener authCheckListener = new AuthCheckListener(this, listener) {

            @Override
            public void onAuthInvalid() {
                hideLoading();
            }
        };
        ApiClient.getInstance().publishTopicReply(AppConfig.gameId, content, images, topicModel.getTopicId(), UserManager.getInstance().getToken(),
                authCheckListener);
    }

    private boolean isContentValid(String topicReplyContent) {
        boolean isContentValid = true;

        Activity mActivity = getActivity();

        // Only length is tested, so whitespace-only replies pass.
        if (topicReplyContent == null || topicReplyContent.length() < 1 || TextUtils.isEmpty(topicReplyContent)) {
            String showText = mActivity.getString(AppResources.string.content_empty);
            ToastHelper.showToast(mActivity, showText);
            isContentValid = false;
        }
        return isContentValid;
    }

    /**
     * Recreates the map after releaseViews, so callers never receive null.
     */
    private HashMap<String, byte[]> getSelectedImages() {
        if (selectedImages == null) {
            selectedImages = new LinkedHashMap<String, byte[]>();
        }
        return selectedImages;
    }

    @Override
    public boolean onLoginChanged(boolean isLogin) {

        // Returns true when logged out; the page changes no views here.
        return !isLogin;
    }

    @Override
    protected void onBeforeClose() {

    }

    @Override
    public int[] getClickableIds() {
        // Registers the add-image button so its clicks reach onClick.
        return new int[]{AppResources.id.reply_add_image_button};
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Activity activity = getActivity();

        if (id == AppResources.id.reply_add_image_button) {
            ViewUtil.hideSoftInput(v);
            // The chooser opens only while no image bytes are stored.
            if (getSelectedImages().size() < 1) {
                ImagePicker.showChooser(activity, ActivityHelper.getRootView().findViewById(AppResources.id.main_container), this, true,
                        false, new ImagePicker.Callback() {
                            @Override
                            public void onImagePicked(byte fromType, final Bitmap bitmap,
                                                      final String filePath) {
                                if (bitmap != null) {
                                    // Loading covers compression. cacheImageAndShow hides it once
                                    // the bytes are ready, or addImage hides it at once for a
                                    // duplicate path.
                                    showLoading();
                                    addImage(bitmap, filePath);
                                    View parentView = getPageView();
                                    View btnAddImage = parentView.findViewById(AppResources.id.reply_add_image_button);
                                    btnAddImage.setVisibility(View.GONE);
                                    View showAddActionView = parentView.findViewById(AppResources.id.reply_add_action_layout);
                                    showAddActionView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }
    }
}
