/*
 * Builds the screen for writing and publishing a new topic: a text field capped at 1000 characters
 * and an image area. On bind, a saved draft's text is restored at once, and its images are decoded
 * on a worker thread and handed back through ManageHub callbacks to addImage; when isGameInform is
 * true, a picker also opens straight away. Each added image gets a thumbnail row and is compressed
 * to JPEG in the background, and the bytes land in selectedImages keyed by file path. publishTopic
 * sends the text, those bytes and categoryId; on success it clears the draft, updates the current
 * user, notifies listeners and closes the page.
 */
package com.elmetia.friends;

import android.annotation.SuppressLint;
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
import com.lanvotec.util.bitmap.BitmapUtil;

import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.Changes;
import com.elmetia.manager.DataCacheManager;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.manager.UserManager.LoginListener;
import com.elmetia.model.AppConfig;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishTopicPage extends BasePage2 implements LoginListener {

    /**
     * Maps file path to JPEG bytes. An entry is written only after compression finishes, not when
     * the row is added. Insertion order is kept, so uploads follow the order images were added.
     * The map is created lazily by getSelectedImages and dropped in releaseViews.
     */
    private LinkedHashMap<String, byte[]> selectedImages;

    /**
     * Passed unchanged to publishPost as the topic's category.
     */
    private int categoryId;

    /**
     * When true, the picker opens as soon as content is bound, and a successful publish also calls
     * onBackPressed on the current activity after the page closes.
     */
    private boolean isGameInform;

    /**
     * mPage and title are not read here. The page registers itself with UserManager so login
     * changes are recorded for it.
     */
    public PublishTopicPage(boolean isSubPage, BasePage2 mPage, int categoryId, String title,boolean isGameInform) {
        super(isSubPage);
        this.categoryId = categoryId;
        this.isGameInform = isGameInform;
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.layout.publish_topic_page;
    }

    @Override
    protected void bindContent(View v) {
        Activity activity = getActivity();
        EditText contentEdit = (EditText) v.findViewById(AppResources.id.topic_content_edit);
        String hintStr = activity.getString(AppResources.string.topic_content_hint);
        contentEdit.setHint(hintStr);//设置提示文字
        contentEdit.setMaxLines(1000);
        TextView surplusCharcater = (TextView) v.findViewById(AppResources.id.surplus_character_text);
        // Ties the same 1000-character limit to the label showing how many characters remain.
        new TextLimitHint(activity).bindLengthLimit(contentEdit,surplusCharcater, 1000);
        // The draft is restored before setupImagePicker, so saved text is already in the field
        // when a game-inform picker opens.
        loadDraft(v);
        setupImagePicker();

    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
        this.selectedImages = null;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        // Login changes recorded while the page was hidden are consumed here. A null result means
        // none are pending; the return value of onLoginChanged is ignored.
        Changes changes = UserManager.getInstance().consumeChanges(this);
        if (changes != null) {
            onLoginChanged(changes.hasNews);
        }
    }

    @Override
    public void onVisibilityChanged(boolean displaying) {

    }

    /**
     * Only for game-inform pages. A non-null bitmap is added, and the add button is swapped for
     * the image group; a null bitmap leaves the layout as it was.
     */
    private void setupImagePicker() {
        if (isGameInform) {
            ImagePicker.pickImage(getActivity(), false, new ImagePicker.Callback() {
                @Override
                public void onImagePicked(byte fromType, final Bitmap bitmap,
                                          final String filePath) {
                    if (bitmap != null) {
                        addImage(bitmap, filePath);

                        final View parentView = getPageView();
                        final View btnAddImage = parentView.findViewById(AppResources.id.topic_add_image_button);
                        btnAddImage.setVisibility(View.GONE);
                        final ViewGroup imageGroup = (ViewGroup) parentView.findViewById(AppResources.id.topic_image_group);
                        imageGroup.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    /**
     * DataCacheManager returns null when no draft is saved, and then nothing happens. Text is set
     * on the calling thread. Each image path is decoded to a draft_image_size square on a new
     * thread and posted back through ManageHub.send, so addImage runs where views may be touched.
     * Paths that decode to null are skipped.
     */
    private void loadDraft(final View v) {
        final Activity mActivity = getActivity();
        final JSONObject json = DataCacheManager.getPublishTopic(mActivity);
        if (json != null) {
            showLoading();

            // The null fallback means a draft without a "content" key leaves the field empty, with
            // only its hint showing.
            String content = json.optString("content", null);
            if (content != null) {
                EditText contentEdit = (EditText) v.findViewById(AppResources.id.topic_content_edit);
                contentEdit.setText(content);
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    JSONArray imageArray = json.optJSONArray("images");
                    // A draft with no "images" array gives len 0, so the loop does nothing.
                    int len = imageArray == null ? 0 : imageArray.length();
                    for (int i = 0; i < len; i++) {
                        final String imagePath = imageArray.optString(i);

                        int wh = mActivity.getResources().getDimensionPixelSize(AppResources.dimen.draft_image_size);
                        final Bitmap bitmap = BitmapUtil.optimizeBitmap(imagePath, wh, wh);
                        ManageHub.getInstance().send(new MessageListener() {

                            @Override
                            public void onMessage(Message msg) {
                                if (bitmap != null) {
                                    // Loading is shown again for each image. cacheImageAndShow
                                    // hides it after compression, or addImage hides it at once for
                                    // a duplicate path.
                                    showLoading();
                                    addImage(bitmap, imagePath);
                                }
                            }
                        });
                    }
                }
            }).start();
            // Runs right after the thread starts, without waiting for any image; per-image loading
            // comes from the callback above.
            PublishTopicPage.this.hideLoading();
        }
    }

    private void clearDraft() {
        // Called when an image is deleted and after a successful publish, so neither case is
        // restored from the draft later.
        DataCacheManager.clearPublishTopic(getActivity());
    }

    @Override
    protected void onViewCreated(Activity activity, final View pageView) {
        TitleBarInfo titleObject = getTitleBarInfo();
        // The publish button validates the text first; an empty field shows a toast and sends
        // nothing.
        setRightButton(AppResources.drawable.btn_publish, AppResources.drawable.btn_publish_selected,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditText contentEdit = (EditText) pageView.findViewById(AppResources.id.topic_content_edit);
                        if (isContentValid(contentEdit.getEditableText().toString())) {
                            publishTopic();
                        }
                    }
                });
        setTitleBarInfo(titleObject);
    }

    /**
     * A path already in the map only hides loading, so picking the same file twice keeps one row.
     * Otherwise the method inflates a publish_image_item row, wires delete and preview, hides the
     * add button and starts compression.
     */
    private void addImage(final Bitmap bitmap, final String filePath) {
        Activity mActivity = getActivity();
        if (getSelectedImages().containsKey(filePath)) {
            hideLoading();
        } else {
            final ViewGroup imageGroup = (ViewGroup) getPageView().findViewById(AppResources.id.topic_image_group);
            final View imageLayout = mActivity.getLayoutInflater().inflate(AppResources.layout.publish_image_item, imageGroup, false);
            final ImageView gameImage = (ImageView) imageLayout.findViewById(AppResources.id.publish_image);
            ImageView deleteImage = (ImageView) imageLayout.findViewById(AppResources.id.publish_image_delete);
            deleteImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the row and its bytes, brings back the add button, hides the group
                    // and also discards the saved draft.
                    imageGroup.removeView(imageLayout);
                    getSelectedImages().remove(filePath);
                    getPageView().findViewById(AppResources.id.topic_add_image_button).setVisibility(View.VISIBLE);
                    imageGroup.setVisibility(View.GONE);

                    clearDraft();
                }
            });
            gameImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the stored JPEG bytes. Until compression has stored them, get returns
                    // null.
                    final byte[] data = getSelectedImages().get(filePath);
                    ScreenshotPreviewPage page = new ScreenshotPreviewPage(false , data, null);
                    PageDialogHelper.showPage(page);
                }
            });
            imageGroup.addView(imageLayout);
            getPageView().findViewById(AppResources.id.topic_add_image_button).setVisibility(View.GONE);
            cacheImageAndShow(filePath, bitmap, gameImage);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 60 off the UI thread. Back on the UI thread it stores
     * the bytes, unless the thumbnail was deleted meanwhile, and shows a thumbnail decoded from them
     * at publish_image_size. The lock covers only starting the thread.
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
                        hideLoading();
                        Activity mActivity = getActivity();
                        int wh = mActivity.getResources().getDimensionPixelSize(AppResources.dimen.publish_image_size);
                        imageview.setImageBitmap(BitmapUtil.optimizeBitmap(data, wh, wh));
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the text, shows loading and copies every stored image's bytes in insertion order. It
     * then calls publishPost with the text, categoryId, images, AppConfig.gameId and the user's
     * token.
     */
    private void publishTopic() {
        final Activity mActivity = getActivity();
        View v = getPageView();
        EditText contentEdit = (EditText) v.findViewById(AppResources.id.topic_content_edit);
        String content = contentEdit.getEditableText().toString();
        showLoading();
        final ArrayList<byte[]> images = new ArrayList<byte[]>();
        ArrayList<Map.Entry<String, byte[]>> bean = new ArrayList<Map.Entry<String, byte[]>>();
        for (Map.Entry<String, byte[]> entry : getSelectedImages().entrySet()) {
            bean.add(entry);
            if (!"".equals(entry.getValue())) {
                images.add(entry.getValue());
            }
        }

        ResponseListener listener = new ResponseListener() {

            @SuppressLint("NewApi")
            @Override
            public void onResponse(final ResponseObject responseObject) {
                // If the page closed before the response came back, nothing here runs, including
                // hideLoading.
                if (!isClosed()) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                            int messageResId = AppResources.string.topic_publish_success;
                            String text = mActivity.getString(messageResId);
                            if (responseObject.isSuccess()) {
                                messageResId = AppResources.string.topic_publish_success;
                                // Listeners are told a topic was added, but no topic model is
                                // passed.
                                TopicNotifier.getInstance().notifyTopicAdded(null);
                                UserModel mUserModel = UserManager.getInstance().getCurrentUser();
                                // The cached user's topicCount is raised by one locally and stored
                                // back through setCurrentUser.
                                mUserModel.topicCount++;
                                UserManager.getInstance().setCurrentUser(mUserModel);

                                ChangeNotifier.getInstance().notifyDefaultChange();
                                // The published draft is not restored again.
                                clearDraft();
                                text = mActivity.getString(messageResId);
                                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                                close();
                                // Runs after close(), so the game-inform flow leaves the current
                                // activity as well.
                                if (isGameInform) {
                                    ActivityHelper.currentActivity().onBackPressed();
                                }
                            } else {
                                String message = responseObject.getMessage();
                                KTLog.e("YpPublishTopicPage", "denny all friend request, errorCode = " + responseObject.getErrorCode());
                                // Error 10101 shows topic_publish_failed, and any other code uses
                                // ErrorMessages. A toast is shown only when the resulting text is
                                // not null.
                                switch (responseObject.getErrorCode()) {
                                    case 10101:
                                        messageResId = AppResources.string.topic_publish_failed;
                                        text = getActivity().getString(messageResId);
                                        break;
                                    default:
                                        text = ErrorMessages.getMessage(responseObject);
                                        break;
                                }
                                if (text != null) {
                                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        };
        // Wraps the response listener. On an invalid login, only loading is hidden, so the spinner
        // does not stay up.
        AuthCheckListener authCheckListener = new AuthCheckListener(this, listener) {

            @Override
            public void onAuthInvalid() {
                hideLoading();
            }
        };
        ApiClient.getInstance().publishPost(content, categoryId, images, AppConfig.gameId, UserManager.getInstance().getToken(), authCheckListener);
    }

    private boolean isContentValid(String topicContent) {
        boolean isContentValid = true;

        Activity mActivity = getActivity();

        // Only length is tested, so whitespace-only text passes: "  " has length 2 and is
        // accepted.
        if (topicContent == null || topicContent.length() < 1 || TextUtils.isEmpty(topicContent)) {
            String showText = mActivity.getString(AppResources.string.content_empty);
            ToastHelper.showToast(mActivity, showText);
            isContentValid = false;
        }
        return isContentValid;
    }

    /**
     * Recreates the map after releaseViews set it to null, so callers never get null. The object
     * is a LinkedHashMap, so iteration keeps insertion order.
     */
    private HashMap<String, byte[]> getSelectedImages() {
        if (selectedImages == null) {
            selectedImages = new LinkedHashMap<String, byte[]>();
        }
        return selectedImages;
    }


    @Override
    public boolean onLoginChanged(boolean isLogin) {

        // Returns true when logged out; the page changes none of its views here.
        return !isLogin;
    }


    @Override
    public int[] getClickableIds() {
        // Registers the add-image button so its clicks reach onClick.
        return new int[]{AppResources.id.topic_add_image_button};
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Activity activity = getActivity();

        if (id == AppResources.id.topic_add_image_button) {
            ViewUtil.hideSoftInput(v);
            // The chooser opens only while no image bytes are stored in the map.
            if (getSelectedImages().size() < 1) {
                // The chooser is attached to the main_container view of the activity's root view.
                ImagePicker.showChooser(activity, ActivityHelper.getRootView().findViewById(AppResources.id.main_container), this, true,
                        false, new ImagePicker.Callback() {
                            @Override
                            public void onImagePicked(byte fromType, final Bitmap bitmap,
                                                      final String filePath) {
                                if (bitmap != null) {
                                    addImage(bitmap, filePath);

                                    final View parentView = getPageView();
                                    final View btnAddImage = parentView.findViewById(AppResources.id.topic_add_image_button);
                                    btnAddImage.setVisibility(View.GONE);
                                    final ViewGroup imageGroup = (ViewGroup) parentView.findViewById(AppResources.id.topic_image_group);
                                    imageGroup.setVisibility(View.VISIBLE);
                                }

                            }
                        });
            }

        }
    }
}
