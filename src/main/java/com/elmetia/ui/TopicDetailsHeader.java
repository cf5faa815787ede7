/*
 * Builds the header view of a topic's detail screen from a TopicModel: creator, time, like count,
 * text, a large first picture, thumbnails, and report, delete, like and avatar actions. The
 * constructor runs buildHeader, then bindEvents, then refresh with the model. buildHeader must
 * come first because the other two use the views it looks up. refresh can be called again with a
 * newer model to update the like count, report-or-delete buttons, avatar and picture. Each action
 * checks login, sends an ApiClient request through an AuthCheckListener, and reports the result
 * with toasts. Delete and like also publish changes through the notifiers.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.DateUtil;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorMessages;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PageDialogHelper;
import com.elmetia.friends.ScreenshotPreviewPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;

import java.util.Date;

/**
 * 话题详情的头view
 */
public class TopicDetailsHeader {
	private BasePage2 previousPage;
	private TopicModel model;
	private ImageView avatarView;
	private TextView likeCountView;
	private ImageView reportButton;
	private ImageView deleteButton;
	private TextView reportLabel;
	private TextView deleteLabel;
	private ImageView likeButton;
	private View headerView;
	/**
	 * Static, so it is shared by all headers; each constructor reloads it before buildHeader
	 * formats the like count.
	 */
	private static String countFormat;
	private ImageView pictureView;
	private ViewGroup imageContainer;
	private ImageView[] imageViews;
	/**
	 * Created in buildHeader with the small image loader and the default avatar as placeholder;
	 * refresh loads the creator's head image through it.
	 */
	DefaultImageLoader avatarLoader;
	
	
	public TopicDetailsHeader(BasePage2 previous, TopicModel model){
		this.previousPage = previous;
		this.model = model;
		Context mContext = AppContext.getContext();
		countFormat = mContext.getString(AppResources.StringIds.like_count_format);
		this.setup();
	}
	
	private void setup(){
        this.buildHeader();
        this.bindEvents();
        this.fillModel();
	}
	
	private void buildHeader(){
		Context mContext = AppContext.getContext();
    	// Held in a local until the end of buildHeader, when it is stored in the field that
    	// getHeaderView returns.
    	View headerView = ((Activity)mContext).getLayoutInflater().inflate(AppResources.LayoutIds.topic_details_header, null);
        avatarView = (ImageView) headerView.findViewById(AppResources.ViewIds.topic_header_avatar);
        TextView creatorNameView = (TextView) headerView.findViewById(AppResources.ViewIds.topic_header_creator_name);
        // getCreator() must be non-null here and in refresh, since its fields are read directly.
        creatorNameView.setText(model.getCreator().nickname);
        TextView createTime = (TextView) headerView.findViewById(AppResources.ViewIds.topic_header_create_time);
        createTime.setText(Tools.formatTime(mContext, model.getCreateTime()) + "");
        likeCountView = (TextView) headerView.findViewById(AppResources.ViewIds.topic_header_like_count);
        likeCountView.setText(String.format(countFormat, model.getLikeCount()));
        TextView content = (TextView) headerView.findViewById(AppResources.ViewIds.topic_header_content);
        content.setText(model.getContent());
        reportLabel = (TextView) headerView.findViewById(AppResources.ViewIds.topic_header_report_label);
        deleteLabel = (TextView) headerView.findViewById(AppResources.ViewIds.topic_header_delete_label);
        reportButton = (ImageView) headerView.findViewById(AppResources.ViewIds.topic_header_report);
        deleteButton = (ImageView) headerView.findViewById(AppResources.ViewIds.topic_header_delete);
        likeButton = (ImageView) headerView.findViewById(AppResources.ViewIds.topic_header_like);
        imageContainer = (ViewGroup)headerView.findViewById(AppResources.ViewIds.topic_header_images);
        pictureView = (ImageView)headerView.findViewById(AppResources.ViewIds.topic_header_picture);
        int whId = AppResources.DimenIds.topicImageSize;
        // Side length in pixels of each square thumbnail.
        int wh = mContext.getResources().getDimensionPixelSize(whId);
        int len = model.getImages().size();
        // One slot per image URL. With no images the array is empty and the loop below adds
        // nothing.
        imageViews = new ImageView[len];
        if(len>0){
        	imageContainer.setVisibility(View.GONE);
        }else{
        	imageContainer.setVisibility(View.GONE);
        }
        for(int i = 0; i < len; ++i){
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh); 
        	ImageView imageview = new ImageView(mContext);
        	imageview.setBackgroundResource(AppResources.DrawableIds.image_placeholder);
        	imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int padding = mContext.getResources().getDimensionPixelSize(AppResources.DimenIds.topicImagePadding);
			lp.setMargins(padding, padding, padding, padding);
			imageview.setLayoutParams(lp);
			// The loop counter changes, so each listener captures its own final copy and opens the
			// image at that position.
			final int index = i;
			imageview.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, model.getImages().get(index));
					PageDialogHelper.showPage(page);
				}
			
			});
			imageContainer.addView(imageview);
			imageViews[i] = imageview;
        }
        // The large picture gets a placeholder and opens the first image full screen. It becomes
        // visible only when refresh starts loading that image.
        if(len>0){
        	pictureView.setImageResource(AppResources.DrawableIds.image_placeholder);
        	pictureView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, model.getImages().get(0));
    				PageDialogHelper.showPage(page);
    			}
    		});
        }
		ImageCache loader = ImageLoaderPool.getSmallLoader();
		this.avatarLoader = new DefaultImageLoader(this.avatarView, loader);
		this.avatarLoader.setPlaceholderResId(AppResources.DrawableIds.defaultAvatar);
        this.headerView = headerView;
	}

	private void fillModel(){
		this.refresh(this.model);
	}

	/**
	 * Count, buttons, avatar and picture come from the argument. The click listeners keep using
	 * the model given to the constructor.
	 */
	public void refresh(TopicModel model){
		likeCountView.setText(String.format(countFormat, model.getLikeCount()));
		UserModel curUser = UserManager.getInstance().getCurrentUser();
		boolean isSelf = false;
		// With no current user, the viewer counts as not the creator, so the report button is
		// shown.
		if (curUser != null && curUser.userId.equals(model.getCreator().userId)) {
			isSelf = true;
		}
		// 自己的话题只能删除，别人的话题只能举报
		if (isSelf) {
			reportButton.setVisibility(View.GONE);
			reportLabel.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteLabel.setVisibility(View.VISIBLE);
		} else {
			reportButton.setVisibility(View.VISIBLE);
			reportLabel.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			deleteLabel.setVisibility(View.GONE);
		}
		// An empty head URL skips the loader and sets the default avatar directly.
		if (!TextUtils.isEmpty(model.getCreator().headUrl)) {
			avatarLoader.loadImage(DefaultImageLoader.sizedUrl(model.getCreator().headUrl, 60, 60), avatarView);
		} else {
			avatarView.setImageResource(AppResources.DrawableIds.defaultAvatar);
		}
		int len = model.getImages().size();
		// The large picture loads only when the first URL is non-null and non-empty. Otherwise it
		// keeps whatever visibility it already had.
		if (len > 0 && model.getImages().get(0) != null && !"".equals(model.getImages().get(0))) {
			ImageLoaderPool.getLargeLoader().load(DefaultImageLoader.sizedUrl(model.getImages().get(0), 320, 480), new BitmapLoadListener() {
				@Override
				public void onFailed() {
				}

				@Override
				public void onLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						// 按控件宽度等比缩放图片; a bitmap from the memory cache can come before the view is
						// laid out, and is then shown at its own size.
						float size = pictureView.getWidth() > 0 ? (float) pictureView.getWidth() / bitmap.getWidth() : 1f;
						Bitmap newBitmap = BitmapUtil.changeSize(bitmap, size);
						ViewGroup.LayoutParams lp = pictureView.getLayoutParams();
						lp.height = newBitmap.getHeight();
						pictureView.setLayoutParams(lp);
						pictureView.setImageBitmap(newBitmap);
					}
				}
			});
			// Made visible as soon as the load is requested, so the placeholder shows until
			// onLoaded replaces it.
			pictureView.setVisibility(View.VISIBLE);
		}
	}
	
	private void bindEvents(){
		// Final so the nested listeners can capture it; it supplies strings, dialogs and toasts
		// for all three server actions.
		final Context mContext = BasePage2.getActivity();
        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message = mContext.getString(AppResources.StringIds.report_topic_confirm);
                // Report checks login before its confirmation dialog; delete checks after
                // confirmation.
                if (!LoginChecker.ensureLoggedIn(previousPage)) {
                    return;
                }
                DialogUtil.showMessageDialog(mContext, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The wrapped listener gets the server result. onAuthInvalid is overridden
                        // with an empty body here.
                        AuthCheckListener authCheckListener = new AuthCheckListener(previousPage, new ResponseListener() {
                            public void onResponse(ResponseObject responseObject) {
                                if (responseObject.isSuccess()) {
                                    String text = mContext.getString(AppResources.StringIds.report_success);
                                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                                } else {
                                    KTLog.e("YpTopicDetailsHeader", "setEvent.netReportBadInformation failed, errorCode = " + responseObject.getErrorCode());
                                    switch (responseObject.getErrorCode()) {
                                        // 操作受限，消息中为解除限制的时间（秒）
                                        case 150105: {
                                            String text;
                                            if (TextUtils.isEmpty(responseObject.getMessage())) {
                                                text = mContext.getString(AppResources.StringIds.operation_too_frequent);
                                            } else {
                                                // The message holds seconds, and Date takes
                                                // milliseconds, so "60" becomes 60000 ms. A message
                                                // that is not a number makes parseLong throw
                                                // NumberFormatException.
                                                Date date = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
                                                text = String.format(mContext.getString(AppResources.StringIds.operation_too_frequent_until), DateUtil.formatDateTime(mContext, date));
                                            }
                                            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        default: {
                                            // A mapped error text comes first. If there is none,
                                            // the generic error toast is shown.
                                            String message = ErrorMessages.getMessage(responseObject);
                                            if (!TextUtils.isEmpty(message)) {
                                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                            } else {
                                            	ResultToastHelper.showErrorToast(mContext, responseObject);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }) {
                            @Override
                            public void onAuthInvalid() {
                            }
                        };
                        ApiClient.getInstance().sendFeedback(AppConfig.gameId, (int)model.getTopicId(), 1, UserManager.getInstance().getToken(), authCheckListener);
                    }
                }, true);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message = mContext.getString(AppResources.StringIds.delete_topic_confirm);
                DialogUtil.showMessageDialog(mContext, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!LoginChecker.ensureLoggedIn(previousPage)) {
                            return;
                        }
                        // Covers the root view while the delete request runs. It is dismissed in
                        // onResponse and in onAuthInvalid, so both outcomes remove it.
                        final LoadingDialog waitDialog = new LoadingDialog();
                        waitDialog.attachToRoot();
                        AuthCheckListener authCheckListener = new AuthCheckListener(previousPage, new ResponseListener() {
                            public void onResponse(ResponseObject responseObject) {
                                waitDialog.dismiss();
                                if (responseObject.isSuccess()) {
                                    ResultToastHelper.showResultToast(mContext, responseObject);

                                    UserModel loginUser = UserManager.getInstance().getCurrentUser();
                                    // The changed user is stored back before the notifiers fire,
                                    // so listeners read the lowered topic count.
                                    loginUser.topicCount--;
                                    UserManager.getInstance().setCurrentUser(loginUser);
                                    ChangeNotifier.getInstance().notifyDefaultChange();
                                    // Listeners are told by topic id, as a string, that this topic
                                    // changed after the delete.
                                    TopicNotifier.getInstance().notifyTopicIdChanged(String.valueOf(model.getTopicId()));
                                    String text = mContext.getString(AppResources.StringIds.deleteSuccess);
                                    ToastHelper.showToast(mContext, text);
                                } else {
                                    KTLog.e("YpTopicDetailsHeader", "setEvent failed, errorCode = " + responseObject.getErrorCode());
                                    switch (responseObject.getErrorCode()) {
                                        // 操作受限，消息中为解除限制的时间（秒）
                                        case 150105: {
                                            String text;
                                            if (TextUtils.isEmpty(responseObject.getMessage())) {
                                                text = mContext.getString(AppResources.StringIds.operation_too_frequent);
                                            } else {
                                                Date date = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
                                                text = String.format(mContext.getString(AppResources.StringIds.operation_too_frequent_until), DateUtil.formatDateTime(mContext, date));
                                            }
                                            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        default: {
                                            String message = ErrorMessages.getMessage(responseObject);
                                            if (!TextUtils.isEmpty(message)) {
                                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // On this path the fallback is showResultToast,
                                                // where report and like use showErrorToast.
                                                ResultToastHelper.showResultToast(mContext, responseObject);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }) {
                            @Override
                            public void onAuthInvalid() {
                                waitDialog.dismiss();
                            }
                        };
                        // The id is cast to int for this call. likeTopic instead sends it as a
                        // string.
                        ApiClient.getInstance().deleteTopic(AppConfig.gameId, (int)model.getTopicId(), UserManager.getInstance().getToken(), authCheckListener);
                    }
                }, true);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	likeTopic(1);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserModel userModel = model.getCreator();
                UserProfilePage nextPage = new UserProfilePage(true, userModel);
                // Opens the creator's profile on top of the page that owns this header.
                previousPage.goNextPage(nextPage);
            }
        });
	}
	
	/**
	 * Checks login first; nothing is sent if that check fails. On success the like count in the
	 * model goes up by one, the topic is sent to both the updated and added notifiers, and a toast
	 * confirms it.
	 */
	private void likeTopic(final int actionType){
		Context mContext = AppContext.getContext();
		if(!LoginChecker.ensureLoggedIn(previousPage)){
			return;
		}
        AuthCheckListener authCheckListener = new AuthCheckListener(previousPage, new ResponseListener() {
            public void onResponse(ResponseObject responseObject) {
                if (responseObject.isSuccess()) {
                    // Only the model changes here. The like count text updates when refresh is
                    // called.
                    model.setLikeCount(model.getLikeCount() + 1);
                    TopicNotifier.getInstance().notifyTopicUpdated(model);
                    TopicNotifier.getInstance().notifyTopicAdded(model);
                    ToastHelper.showToast(mContext, AppResources.StringIds.like_success);
                } else {
                    KTLog.e("YpTopicDetailsHeader", "postIsLikeTopic failed, errorCode = " + responseObject.getErrorCode());
                    switch (responseObject.getErrorCode()) {
                        // 操作受限，消息中为解除限制的时间（秒）
                        case 150105: {
                            String text;
                            if (TextUtils.isEmpty(responseObject.getMessage())) {
                                text = mContext.getString(AppResources.StringIds.operation_too_frequent);
                            } else {
                                Date date = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
                                text = String.format(mContext.getString(AppResources.StringIds.operation_too_frequent_until), DateUtil.formatDateTime(mContext, date));
                            }
                            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default: {
                            String message = ErrorMessages.getMessage(responseObject);
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            } else {
                            	ResultToastHelper.showErrorToast(mContext, responseObject);
                            }
                            break;
                        }
                    }
                }
            }
        }) {
            @Override
            public void onAuthInvalid() {
            }
        };
        ApiClient.getInstance().likeTopic(AppConfig.gameId, String.valueOf(model.getTopicId()), 1, UserManager.getInstance().getToken(), authCheckListener);
	}
	/**
	 * Set at the end of buildHeader, so it is ready once the constructor returns.
	 */
	public View getHeaderView(){
		return this.headerView;
	}

}
