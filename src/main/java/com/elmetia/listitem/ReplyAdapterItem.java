/*
 * Renders one reply under a topic, with author avatar, nickname, time, text, like count and a
 * first image, and handles the row's actions. getView reuses a holder cached in the view tag,
 * attaches listeners, then binds data from the TopicReplyModel. The delete button appears on the
 * signed-in user's own replies and the other action button on everyone else's. Delete, that action
 * and like each call ApiClient with the user token and wrap the reply in an AuthCheckListener
 * bound to parentPage, reporting the result with toasts. A successful delete removes the item from
 * the parent page, and a successful like bumps the local count and asks the adapter to redraw this
 * position.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.DateUtil;
import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.ListItem;
import com.elmetia.friends.BasePage;
import com.elmetia.friends.PageDialogHelper;
import com.elmetia.friends.ScreenshotPreviewPage;
import com.elmetia.friends.TopicDetailsPage;
import com.elmetia.friends.UserProfilePage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicReplyModel;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources.DimenIds;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.tools.ImageCache;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.ui.DialogUtil;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.ResultToastHelper;
import com.elmetia.ui.ToastHelper;
import com.elmetia.widget.NoClickStateImageView;

import java.util.Date;

public class ReplyAdapterItem extends ListItem {
	/**
	 * Holds the row's child views; images is filled with five image views built in code in
	 * createHolder, not taken from the layout.
	 */
	class ReplyViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView createTime;
		TextView content;

		ViewGroup imageLayout;
		ImageView[] images;
		ImageView firstImage;
		ImageView deleteButton;
		ImageView likeButton;
		ImageView eventButton;
		TextView deleteText;
		TextView likeText;
		TextView eventText;
	}

	private DefaultImageLoader avatarLoader;
	private TopicReplyModel replyModel;
	private TopicDetailsPage parentPage;
	private DefaultImageLoader imageLoader;
	/**
	 * Static, so every instance shares one value, which each constructor overwrites from the
	 * string resources.
	 */
	private static String likeCountFormat;

	public ReplyAdapterItem(TopicDetailsPage parentPage, TopicReplyModel topicReplyModel) {
		this.parentPage = parentPage;
		this.replyModel = topicReplyModel;

		Context context = AppContext.getContext();

		// Avatar
		ImageCache loader = ImageLoaderPool.getSmallLoader();
		avatarLoader = new DefaultImageLoader(this, loader);
		avatarLoader.setPlaceholderResId(DrawableIds.defaultAvatar);

		// String format resources
		likeCountFormat = context.getString(StringIds.replyLikeCountFormat);

		// reply image
		loader = ImageLoaderPool.getMediumLoader();
		// Reply images use the medium loader pool with the generic image placeholder, kept apart
		// from the small-pool avatar loader.
		imageLoader = new DefaultImageLoader(this, loader);
		imageLoader.setPlaceholderResId(DrawableIds.defaultImage);
	}

	@Override
	public BaseModel getModel() {
		return replyModel;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		ReplyViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			Context context = AppContext.getContext();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			int itemLayout = LayoutIds.topicReplyItem;
			view = layoutInflater.inflate(itemLayout, null);
			viewHolder = createHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ReplyViewHolder) view.getTag();
		}
		// A recycled view whose tag is null gets no binding and is returned as it was.
		if (viewHolder != null) {
			// Listeners are set before data on every call, so a recycled row is pointed at this
			// item's handlers.
			bindListeners(viewHolder);
			bindData(viewHolder, isScrolling);
		}
		return view;
	}

	private ReplyViewHolder createHolder(View view) {
		ReplyViewHolder viewHolder = new ReplyViewHolder();
		Context context = AppContext.getContext();
		viewHolder.avatar = (ImageView) view.findViewById(ViewIds.replyAvatar);
		viewHolder.nickname = (TextView) view.findViewById(ViewIds.replyNickname);
		viewHolder.createTime = (TextView) view.findViewById(ViewIds.replyCreateTime);
		viewHolder.content = (TextView) view.findViewById(ViewIds.replyContent);
		viewHolder.imageLayout = (ViewGroup) view.findViewById(ViewIds.replyImageLayout);
		viewHolder.firstImage = (ImageView) view.findViewById(ViewIds.replyFirstImage);
		viewHolder.eventButton = (ImageView) view.findViewById(ViewIds.replyEvent);
		viewHolder.deleteButton = (ImageView) view.findViewById(ViewIds.replyDelete);
		viewHolder.likeButton = (ImageView) view.findViewById(ViewIds.replyLike);
		viewHolder.eventText = (TextView) view.findViewById(ViewIds.replyEventText);
		viewHolder.deleteText = (TextView) view.findViewById(ViewIds.replyDeleteText);
		viewHolder.likeText = (TextView) view.findViewById(ViewIds.replyLikeText);

		// Each of the five thumbnails is a square of this pixel size, with the same margin on all
		// four sides.
		int imageSize = context.getResources().getDimensionPixelSize(DimenIds.replyImageSize);
		// images
		viewHolder.images = new ImageView[5];
		// The thumbnails are added to imageLayout when the holder is built, so a holder owns five
		// of them however many images a reply has.
		for (int i = 0; i < 5; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
			NoClickStateImageView imageview = new NoClickStateImageView(context);
			imageview.setBackgroundResource(DrawableIds.defaultImage);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int margin = context.getResources().getDimensionPixelSize(DimenIds.replyImageMargin);
			layoutParams.setMargins(margin, margin, margin, margin);
			imageview.setLayoutParams(layoutParams);
			viewHolder.imageLayout.addView(imageview);

			viewHolder.images[i] = imageview;
		}

		return viewHolder;
	}

	private void bindData(ReplyViewHolder viewHolder, boolean isScrolling) {
		if (replyModel != null) {
			Context context = AppContext.getContext();

			viewHolder.nickname.setText(replyModel.getCreator().nickname);
			viewHolder.createTime.setText("" + Tools.formatTime(context, replyModel.getCreateTime()));
			viewHolder.content.setText("" + replyModel.getContent());

			// The like count is formatted into the shared likeCountFormat resource string.
			viewHolder.likeText.setText(String.format(likeCountFormat, replyModel.getLikeCount()));

			UserModel authUser = UserManager.getInstance().getCurrentUser();
			// Stays false when nobody is signed in, so guests see the other action button rather
			// than delete.
			boolean isMyReply = false;
			if (authUser != null) {
				// Ownership is decided by equal userId strings of the current user and the reply's
				// creator.
				isMyReply = authUser.userId.equals(replyModel.getCreator().userId);
			}

			if (isMyReply) {
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.deleteText.setVisibility(View.VISIBLE);

				viewHolder.eventButton.setVisibility(View.GONE);
				viewHolder.eventText.setVisibility(View.GONE);
			} else {
				viewHolder.eventButton.setVisibility(View.VISIBLE);
				viewHolder.eventText.setVisibility(View.VISIBLE);

				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.deleteText.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(replyModel.getCreator().headUrl)) {
				avatarLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(replyModel.getCreator().headUrl, 60, 60), viewHolder.avatar, !isScrolling);
			} else {
				viewHolder.avatar.setImageResource(DrawableIds.defaultAvatar);
			}

			// images
			int imageCount = 0;
			if (replyModel.getImages() != null) {
				imageCount = replyModel.getImages().size();
			}
			// The thumbnail strip is hidden on every bind; only firstImage can show a reply
			// picture.
			viewHolder.imageLayout.setVisibility(View.GONE);

			if (imageCount > 0) {
				viewHolder.firstImage.setVisibility(View.VISIBLE);
			
				// A null or empty first entry falls back to the placeholder drawable; otherwise
				// the loader gets the sizedUrl result for 120 by 120.
				if(replyModel.getImages().get(0) != null&& !"".equals(replyModel.getImages().get(0))){
					imageLoader.loadImageOrCache(DefaultImageLoader.sizedUrl(replyModel.getImages().get(0), 120, 120), viewHolder.firstImage, !isScrolling);
				}else{
					viewHolder.firstImage.setImageResource(DrawableIds.defaultImage);
				}
				
				
			} else {
				viewHolder.firstImage.setVisibility(View.GONE);
			}

			// Hides the thumbnail slots from the image count onward: with two images, slots 2 to 4
			// are hidden and slots 0 and 1 keep their previous visibility; with five or more the
			// loop does not run.
			for (int i = imageCount; i < 5; i++) {
				viewHolder.images[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Redraws only this item's position, and does nothing while the item has no adapter.
	 */
	private void refresh() {
		if (getAdapter() != null) {
			getAdapter().refreshItem(getPosition());
		}
	}

	private void bindListeners(ReplyViewHolder viewHolder) {
		viewHolder.deleteButton.setOnClickListener(createDeleteListener());
		viewHolder.likeButton.setOnClickListener(getLikeListener());
		viewHolder.eventButton.setOnClickListener(createEventListener());
		viewHolder.avatar.setOnClickListener(getAvatarClickListener());

		// first image
		int imageCount = 0;
		if (replyModel.getImages() != null) {
			imageCount = replyModel.getImages().size();
		}
		// The first-image listener is attached only when the reply has images; with none, bindData
		// hides firstImage.
		if (imageCount > 0) {
			viewHolder.firstImage.setOnClickListener(createImageListener(viewHolder, 0));
		}
	}

	private View.OnClickListener eventListener;

	/**
	 * Built once per item. The login check runs before the confirm dialog, so a guest never sees
	 * it; confirming calls sendFeedback for this reply with the constant 3.
	 */
	private View.OnClickListener createEventListener() {
		if (eventListener == null) {
			eventListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Context context = BasePage.getActivity();
					String message = context.getString(StringIds.replyEventConfirm);
					if (!LoginChecker.ensureLoggedIn(parentPage)) {
						return;
					}
					DialogUtil.showMessageDialog(context, message, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AuthCheckListener listener = new AuthCheckListener(parentPage, new ResponseListener() {
								@Override
								public void onResponse(ResponseObject responseObject) {
									if (responseObject.isSuccess()) {
										String toastText = context.getString(StringIds.replyEventSuccess);
										Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
									} else {
										int errCode = responseObject.getErrorCode();
										KTLog.e("YpTopicReplyAdapterItem", "setEvent failed, errorCode = " + errCode);
										switch (errCode) {
										// For error code 150105 with a message, the message is
										// read as seconds since the epoch and scaled to
										// milliseconds, so "100" becomes new Date(100000), then
										// formatted into the restricted-until text; an empty
										// message gives the plain restricted text, and parseLong
										// throws NumberFormatException for a non-numeric one.
										case 150105:
											String toastText = null;
											if (TextUtils.isEmpty(responseObject.getMessage())) {
												toastText = context.getString(StringIds.accountRestricted);
											} else {
												Date now = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
												String lateDate = DateUtil.formatDate(context, now);
												toastText = String.format(context.getString(StringIds.accountRestrictedUntil), lateDate);
											}
											Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
											break;
										// Other codes use the ErrorMessages text when it is
										// non-empty, else the generic error toast from
										// ResultToastHelper.
										default:
											toastText = ErrorMessages.getMessage(errCode, null);
											if (!TextUtils.isEmpty(toastText)) {
												Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
											} else {
												ResultToastHelper.showErrorToast(context, responseObject);
											}
										}
									}
								}
							}) {
								@Override
								public void onAuthInvalid() {
								}
							};
							// The reply ID is held as a String and must parse as an int;
							// AppConfig.gameId and the current user token are sent with it.
							ApiClient.getInstance().sendFeedback(AppConfig.gameId, Integer.parseInt(replyModel.getReplyId()), 3, UserManager.getInstance().getToken(),
									listener);
						}
					}, true);
				}
			};
		}
		return eventListener;
	}

	private View.OnClickListener deleteListener;

	/**
	 * Built once per item. Unlike the event action, the confirm dialog shows first and the login
	 * check runs only after the user confirms.
	 */
	private View.OnClickListener createDeleteListener() {
		if (deleteListener == null) {
			deleteListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Context context = BasePage.getActivity();
					String message = context.getString(StringIds.replyDeleteConfirm);
					DialogUtil.showMessageDialog(context, message, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!LoginChecker.ensureLoggedIn(parentPage)) {
								return;
							}
							// A loading dialog is attached while the request runs; both onResponse
							// and onAuthInvalid dismiss it.
							final LoadingDialog waitDialog = new LoadingDialog();
							waitDialog.attachToRoot();
							AuthCheckListener listener = new AuthCheckListener(parentPage, new ResponseListener() {
								@Override
								public void onResponse(ResponseObject responseObject) {
									waitDialog.dismiss();
									String toastText = null;
									if (responseObject.isSuccess()) {
										ResultToastHelper.showResultToastWithId(context, responseObject, StringIds.replyDeleteSuccess);
										// On success this item removes itself from parentPage, so
										// the list no longer shows the deleted reply.
										parentPage.removeItem(ReplyAdapterItem.this);
										toastText = context.getString(StringIds.replyDeleteSuccess);
										ToastHelper.showToast(context, toastText);
									} else {
										int errCode = responseObject.getErrorCode();
										KTLog.e("YpTopicReplyAdapterItem", "createDeleteListener failed, errorCode = " + errCode);
										switch (errCode) {
										case 150105:

											if (TextUtils.isEmpty(responseObject.getMessage())) {
												toastText = context.getString(StringIds.accountRestricted);
											} else {
												Date now = new Date(Long.parseLong(responseObject.getMessage()) * 1000);
												String lateDate = DateUtil.formatDate(context,
														now);
												toastText = String.format(context.getString(StringIds.accountRestrictedUntil), lateDate);
											}

											break;
										// Code 150301 maps to the denied-delete string; any other
										// code takes its text from ErrorMessages.
										case 150301:
											toastText = context.getString(StringIds.replyDeleteDenied);
											break;
										default:
											toastText = ErrorMessages.getMessage(responseObject);
											break;
										}

										// One toast is shown for each failure, after the switch
										// has picked its text.
										Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
									}
								}
							}) {
								@Override
								public void onAuthInvalid() {
									waitDialog.dismiss();
								}
							};
							// The topic ID and the reply ID parsed as an int together identify the
							// reply to delete.
							ApiClient.getInstance().deleteReply(AppConfig.gameId, replyModel.getTopicId(), Integer.parseInt(replyModel.getReplyId()),
									UserManager.getInstance().getToken(), listener);
						}
					}, true);
				}
			};
		}
		return deleteListener;
	}

	private View.OnClickListener avatarClickListener;

	private View.OnClickListener createAvatarListener() {
		if (avatarClickListener == null) {
			avatarClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserModel userModel = replyModel.getCreator();
					UserProfilePage nextPage = new UserProfilePage(true, userModel);
					parentPage.goNextPage(nextPage);
				}
			};
		}
		return avatarClickListener;
	}

	/**
	 * Returns the avatar listener, creating it through createAvatarListener on first use; a tap
	 * opens the creator's profile page through parentPage.
	 */
	private View.OnClickListener getAvatarClickListener() {
		if (avatarClickListener == null) {
			createAvatarListener();
		}
		return avatarClickListener;
	}

	private View.OnClickListener likeListener;

	/**
	 * Lazily builds a single like listener with action 1 and reuses it for every bind of this
	 * item.
	 */
	private View.OnClickListener getLikeListener() {
		if (likeListener == null) {
			likeListener = createLikeListener(1);
		}
		return likeListener;
	}

	/**
	 * Each call returns a new listener that, after a login check, sends voteReply with the given
	 * action. On success, action 1 adds one to the local like count and action 2 adds one to the
	 * dislike count, then refresh redraws the row, so a like count of 4 shows as 5 without
	 * refetching the reply.
	 */
	private View.OnClickListener createLikeListener(final int action) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginChecker.ensureLoggedIn(parentPage)) {
					return;
				}
				AuthCheckListener listener = new AuthCheckListener(parentPage, new ResponseListener() {
					@Override
					public void onResponse(ResponseObject responseObject) {
						Context context = AppContext.getContext();
						if (responseObject.isSuccess()) {

							ResultToastHelper.showResultToastAltWithId(context, responseObject, StringIds.replyLikeSuccess);
							if (1 == action) {
								replyModel.setLikeCount(replyModel.getLikeCount() + 1);
							} else if (2 == action) {
								replyModel.setDislikeCount(replyModel.getDislikeCount() + 1);
							}
							Toast.makeText(BasePage.getActivity(), BasePage.getActivity().getResources().getString(StringIds.replyLikeToast), Toast.LENGTH_SHORT)
									.show();
							refresh();

						} else {
							// Failures prefer the ErrorMessages text and fall back to the generic
							// error toast when it is empty.
							int errCode = responseObject.getErrorCode();
							KTLog.e("YpTopicReplyAdapterItem", "createIsLikeListener failed, errorCode = " + errCode);
							String toastText = ErrorMessages.getMessage(responseObject);
							if (!TextUtils.isEmpty(toastText)) {
								Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
							} else {
								ResultToastHelper.showErrorToast(context, responseObject);
							}
						}
					}
				}) {
					@Override
					public void onAuthInvalid() {
					}
				};
				ApiClient.getInstance().voteReply(AppConfig.gameId, Integer.parseInt(replyModel.getReplyId()), replyModel.getTopicId(), action,
						UserManager.getInstance().getToken(), listener);
			}
		};
	}

	private View.OnClickListener imageClickListener;

	/**
	 * Creates the listener on the first call and returns the same one afterwards; a tap opens a
	 * ScreenshotPreviewPage for the image URL at the captured index, shown through
	 * PageDialogHelper.
	 */
	private View.OnClickListener createImageListener(final ReplyViewHolder vh, final int index) {
		if (imageClickListener == null) {
			imageClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ScreenshotPreviewPage page = new ScreenshotPreviewPage(false, null, replyModel.getImages().get(index));
					PageDialogHelper.showPage(page);
				}
			};
		}
		return imageClickListener;
	}
}
