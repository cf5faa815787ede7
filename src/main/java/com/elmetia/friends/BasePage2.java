/*
 * Base for full-screen pages, each built as a FrameLayout on the current activity and stacked
 * inside a shared parent ViewGroup. The constructor registers the page with PageManager, runs
 * onInitialize and makes the empty frame. The content is inflated only once, by buildContent on
 * the first showIn or showInDialog; each show then calls onDisplayed, and the first show also
 * calls loadData. goNextPage adds another page to the same parent and makes this page its
 * nextPage, so closing that page notifies this one. close unregisters the page, hides or slides
 * out its view and drops view references, after which getPageView returns null.
 */
package com.elmetia.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.ViewUtil;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.CoreConfig;
import com.elmetia.res.AppResources;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Hashtable;

public abstract class BasePage2 extends ViewBase implements Handler.Callback, OnClickListener,
		PullRefreshView.OnRefreshListener {

	/**
	 * Created on first getHandler call.
	 */
	private Handler handler;
	private FrameLayout pageLayout;
	/**
	 * Set as the last step of close; it stops a repeated close and makes getPageView return null.
	 */
	private boolean closed;
	/**
	 * Only the hide-animation listener sets this, so an animated goNextPage is refused only while
	 * a hide animation is running.
	 */
	protected boolean animating;
	/**
	 * The page beneath this one, set when that page called goNextPage; close tells it to pause and
	 * redisplay.
	 */
	protected BasePage2 nextPage;
	private boolean layoutCreated;
	/**
	 * A sub page wraps its content under a title bar, and back closes it instead of finishing the
	 * activity.
	 */
	private boolean subPage;
	/**
	 * Ensures the layout is inflated and the listeners are bound only on the first show.
	 */
	private boolean contentBuilt;
	private TitleBarInfo titleBarInfo;
	private View titleBarView;
	private LoadingDialog loadingView;
	/**
	 * Separates the first show, which loads data, from later shows.
	 */
	private boolean displayed;
	/**
	 * Kept so that close can cancel the dialog the page was shown in.
	 */
	private Dialog dialog;

	/**
	 * onInitialize runs inside this constructor, before a subclass's own field initializers and
	 * constructor body, so values it stores in fields that have initializers are overwritten
	 * afterwards.
	 */
	public BasePage2(boolean isSubPage) {
		PageManager.push(this);
		subPage = isSubPage;
		onInitialize();
		createPageLayout();
	}

	public static Activity getActivity() {
		return ActivityHelper.currentActivity();
	}

	/**
	 * All initialization goes here
	 */
	protected void onInitialize() {

	}

	public void onDisplayed() {
		KTLog.d(this.getClass().getSimpleName() + "(" + this.hashCode() + ")", "onDisplayed");
	}

	public void onVisibilityChanged(boolean isDisplay) {
		
	}

	public void goNextPage(BasePage2 page) {
		goNextPage(page, true);
	}

	public void goNextPage(BasePage2 page, boolean animated) {
		
		KTLog.d(
				this.getClass().getSimpleName() + "(" + this.hashCode() + ")",
				"goNextPage(" + page.getClass().getSimpleName() + ")");

		// A closed page has no view to host the new page, so the call is ignored. An animated call
		// is also ignored while a hide animation runs.
		if (isClosed() || (animated && animating)) {
			return;
		}

		View pageView = page.getPageView();
		ViewGroup parent = (ViewGroup) this.getPageView().getParent();
		// addView on the parent would fail on a view that is already its child, so an earlier copy
		// is detached first.
		if (parent.indexOfChild(pageView) != -1) {
			parent.removeView(page.getPageView());
		}

		page.setNextPage(this);

		// The new page goes into this page's parent as its last child, so this page stays attached
		// underneath it.
		page.showIn((ViewGroup) this.getPageView().getParent());

		if (animated) {
			page.startShowAnimation();
		}
	}

	/**
	 * Order matters: the view is attached before buildContent, so the first inflate happens on an
	 * attached frame. onVisibilityChanged(true) fires on every show, and on the first show it
	 * comes after loadData.
	 */
	public void showIn(ViewGroup viewGroup, boolean isFrame) {
		ViewGroup view = this.getPageView();

		if (isFrame) {
			view.setBackgroundResource(AppResources.Drawables.pageFrameBackground);
		}

		viewGroup.addView(view);

		ViewUtil.hideSoftInput(view);
		
		buildContent();

		onDisplayed();
		if (!displayed) {
			displayed = true;
			onFirstDisplayed();
		} else {
			onVisibilityChanged(true);
		}
	}
	
	public void showInDialog(Dialog dialog, boolean isFrame) {
		this.dialog = dialog;
		ViewGroup viewgroup = this.getPageView();
		if (isFrame) {
			viewgroup.setBackgroundResource(AppResources.Drawables.pageFrameBackground);
		}
		// Content is built before setContentView so the dialog gets the full hierarchy. show runs
		// last, after loadData has started.
		buildContent();
		dialog.setContentView(viewgroup);
		onDisplayed();
		if (!displayed) {
			displayed = true;
			onFirstDisplayed();
		}else {
			onVisibilityChanged(true);
		}
		dialog.show();
	}
	
	private void onFirstDisplayed() {
		
		KTLog.d(this.getClass().getSimpleName(), "onFirstDisplayed");
		loadData();
		onVisibilityChanged(true);
	}
	
	protected abstract void loadData();

	public void showIn(ViewGroup viewGroup) {
		showIn(viewGroup, false);
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Every call is logged, including repeats on a closed page; the body runs once.
	 */
	public void close() {
		KTLog.d("LanvotecPage", "page closed: type="
				+ this.getClass().getSimpleName() + ", hash="
				+ this.hashCode());
		if (!closed) {
			
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}

			// The page leaves the live list before its view goes, so PageManager.top no longer
			// returns it.
			PageManager.remove(this);
			
			View view = getPageView();
			ViewUtil.hideSoftInput(view);
			
			if (isAnimationEnabled() && getHideAnimation() != null) {
				getHideAnimation().setAnimationListener(createAnimationListener(view));
				startHideAnimation();
			}else {
				removeFromParent();
			}

			// Runs after removal has started but before releaseViews, so subclasses can still
			// reach their views here.
			onBeforeClose();

			if (nextPage != null && !nextPage.isClosed()) {
				nextPage.onPause();
				nextPage.onDisplayed();
			}
			releaseViews();
			// Set last, because the steps above still need getPageView to return the frame.
			closed = true;
		}
	}

	protected void onBeforeClose() {

	}

	/**
	 * Unbinds the same ids that bindClickListeners bound, looked up through pageLayout.
	 * getClickableIds must return the same ids as when binding, or some listeners stay attached.
	 */
	protected void releaseViews() {

		hideLoading();

		int[] viewsHasClickEvent = getClickableIds();
		
		if (viewsHasClickEvent != null) {
			int len = viewsHasClickEvent.length;
			for (int i = 0; i < len; ++i) {
				View child = pageLayout.findViewById(viewsHasClickEvent[i]);
				if (child != null) {
					child.setOnClickListener(null);
					child.setOnTouchListener(null);
				}
			}
		}

		titleBarInfo = null;
		titleBarView = null;
		pageLayout = null;
		nextPage = null;
		loadingView = null;
	}

	protected void onPause() {

	}

	public void removeFromParent() {
		View view = getPageView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Fires even when the view had no parent.
		onVisibilityChanged(false);
	}

	private void setNextPage(BasePage2 page) {
		nextPage = page;
	}

	protected View inflateLayout(int layoutId, ViewGroup root) {
		return getActivity().getLayoutInflater().inflate(layoutId, root);
	}

	/**
	 * If the frame was dropped while the page is still open, a new empty frame is made and the
	 * default title bar info is set again. contentBuilt stays true, so buildContent will not
	 * inflate into the new frame.
	 */
	public ViewGroup getPageView() {
		if (isClosed()) {
			return null;
		} else {
			if (pageLayout == null) {
				createPageLayout();
				setupDefaultTitleBar();
			}
			return pageLayout;
		}
	}

	/**
	 * Ids missing from contentView are skipped. Clicks on the views it finds go to this page's
	 * onClick.
	 */
	private void bindClickListeners(View contentView) {
		
		int[] viewsHasClickEvent = getClickableIds();

		if (viewsHasClickEvent != null) {
			int len = viewsHasClickEvent.length;
			for (int i = 0; i < len; ++i) {
				View child = contentView.findViewById(viewsHasClickEvent[i]);
				if (child != null) {
					child.setOnClickListener(this);
					child.setOnTouchListener(new TouchFeedbackListener());
				}
			}
		}
	}

	/**
	 * LayoutInflater.inflate with a non-null root attaches the layout and returns the root. So
	 * contentView is the LinearLayout for sub pages and pageLayout otherwise, not the inflated
	 * layout's own root.
	 */
	private void buildContent() {

		if (!contentBuilt) {
			contentBuilt = true;
			View contentView;
			// inflate the title bar and main content.
			if (subPage) {
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				titleBarView = inflateTitleBar();
				linearLayout.addView(titleBarView);
				contentView = inflateLayout(getLayoutId(), linearLayout);
				pageLayout.addView(linearLayout);
			} else {
				contentView = inflateLayout(getLayoutId(), pageLayout);
			}
			
			if (subPage) {
				// Placed after titleBarView exists, because applyTitleBar does nothing while it is
				// null.
				setupDefaultTitleBar();
			}
			
			onViewCreated(getActivity(), getPageView());

			PullRefreshView mPushRefreshView = (PullRefreshView) pageLayout
					.findViewById(AppResources.ViewIds.pullRefreshView);
			if (mPushRefreshView != null) {
				mPushRefreshView.setOnRefreshListener(this);
			}

			// Binding runs twice around bindContent, so views that bindContent adds get listeners
			// too. Views found on both passes get a fresh touch listener the second time.
			bindClickListeners(contentView);
			bindContent(contentView);
			bindClickListeners(contentView);
			Hashtable<String, Object> analyticsConfig = getAnalyticsConfig();
			// A null config, which is the default, means no analytics button is added. The button
			// is added after the content, as the frame's last child, and opens MoreGamesPage on
			// top of this page.
			if (analyticsConfig != null) {
				View mgButton = getActivity().getLayoutInflater()
						.inflate(AppResources.LayoutIds.analyticsButton, pageLayout, false);
				pageLayout.addView(mgButton);
				String analytics = (String) analyticsConfig.get("analytics");
				mgButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MoreGamesPage page = new MoreGamesPage();						
						goNextPage(page);
					}
				});
				mgButton.setOnTouchListener(new TouchFeedbackListener());

			}
		}
	}

	protected abstract void bindContent(View contentView);

	public abstract int[] getClickableIds();

	@SuppressLint("NewApi")
	private void createPageLayout() {
		Activity activity = getActivity();
		pageLayout = new FrameLayout(activity);
		// setMotionEventSplittingEnabled exists from API 11. Turning it off sends a second
		// finger's touches to the child that took the first, rather than letting two children be
		// pressed at once.
		if (Build.VERSION.SDK_INT >= 11) {
			pageLayout.setMotionEventSplittingEnabled(false);
		}

		// so that all clicks are swallowed, by this view
		// hierarchy.
		pageLayout.setClickable(true);

		// Portrait uses the portrait drawable. Otherwise the landscape drawable is used only when
		// CoreConfig.orientation is landscape, and the default drawable in every other case.
		if (Configuration.ORIENTATION_PORTRAIT == activity.getResources()
				.getConfiguration().orientation) {
			pageLayout.setBackgroundResource(AppResources.Drawables.pageBackgroundPortrait);
		} else {
			if (CoreConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pageLayout.setBackgroundResource(AppResources.Drawables.pageBackgroundLandscape);
			} else {
				pageLayout
						.setBackgroundResource(AppResources.Drawables.pageBackground);
			}
		}

		pageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		pageLayout.invalidate();

		layoutCreated = true;
	}

	/**
	 * The page slides in from the right edge: its X offset goes from a full parent width (1.0) to
	 * 0 over 250 ms, easing out.
	 */
	protected Animation createShowAnimation() {
		TranslateAnimation transAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.00f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.00f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.00f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.00f);
		transAnim.setDuration(250);
		transAnim.setInterpolator(new DecelerateInterpolator());

		return transAnim;
	}

	/**
	 * The mirror of the show animation: it slides out to the right, from 0 to a full parent width,
	 * over 250 ms.
	 */
	@Override
	protected Animation createHideAnimation() {
		TranslateAnimation transAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.00f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.00f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.00f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.00f);
		transAnim.setDuration(250);
		transAnim.setInterpolator(new DecelerateInterpolator());

		return transAnim;
	}

	@Override
	public void startShowAnimation() {
		// No listener is set on the show animation, so animating stays false while a page slides
		// in.
		if (isAnimationEnabled()) {
			if (getShowAnimation() != null) {
				getPageView().startAnimation(getShowAnimation());
			}
		}
	}

	@Override
	public void startHideAnimation() {
		if (isAnimationEnabled()) {
			if (getHideAnimation() != null) {
				getPageView().startAnimation(getHideAnimation());
			}
		}
	}

	@Override
	public void clearAnimation() {
		getPageView().clearAnimation();
	}

	/**
	 * The view is removed only if it is still attached when the animation ends, and
	 * onVisibilityChanged(false) fires with it as in removeFromParent(). The animation ends after
	 * close(), so the view given at close is removed, getPageView() being null by then.
	 */
	private Animation.AnimationListener createAnimationListener(final View view) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				animating = false;

				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
					onVisibilityChanged(false);
				}
			}
		};
	}

	/**
	 * With a null root, the layout_ attributes on the title bar's root are not applied, and
	 * addView gives it the LinearLayout's default params.
	 */
	@SuppressLint("NewApi")
	private View inflateTitleBar() {
		Activity activity = getActivity();
		final int layoutId = AppResources.LayoutIds.titleBar;
		View view = activity.getLayoutInflater().inflate(layoutId, null);
		if (Build.VERSION.SDK_INT >= 11) {
			((ViewGroup) view).setMotionEventSplittingEnabled(false);
		}
		return view;
	}

	/**
	 * Replaces any title bar info set earlier. The left button closes this page.
	 */
	private void setupDefaultTitleBar() {

		if (subPage) {
			TitleBarInfo info = new TitleBarInfo();
			info.leftIconRes = AppResources.Drawables.titleBackIcon;
			info.backgroundRes = AppResources.Drawables.titleBarBackground;

			info.leftClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					BasePage2.this.close();
				}
			};

			setTitleBarInfo(info);
		}
	}

	public TitleBarInfo getTitleBarInfo() {
		return titleBarInfo;
	}

	/**
	 * Ignored on non-sub pages and for null. It applies the info at once, which has no visible
	 * effect until the title bar view exists.
	 */
	public void setTitleBarInfo(TitleBarInfo titleBarInfo) {
		if (subPage) {
			if (titleBarInfo != null) {
				this.titleBarInfo = titleBarInfo;
				applyTitleBar(this.titleBarInfo);
			}
		}
	}

	/**
	 * Resource fields at 0 or below mean "none" to applyTitleBar.
	 */
	class TitleBarInfo {
		int leftIconRes;
		String leftText;
		int backgroundRes;
		int rightIconRes;
		int rightBgRes;
		String rightText;
		OnClickListener leftClickListener;
		OnClickListener rightClickListener;
		String title;
	};

	/**
	 * Changes only the stored info, which must already exist, so it requires a sub page. Nothing
	 * shows until the info is applied again through setTitleBarInfo or applyTitleBar.
	 */
	public void setRightButton(int rightResId, int rightBgId,
			OnClickListener rightButtonListener) {

		TitleBarInfo titleBarInfo = getTitleBarInfo();

		titleBarInfo.rightIconRes = rightResId;
		titleBarInfo.rightBgRes = rightBgId;
		titleBarInfo.rightClickListener = rightButtonListener;
	}

	public void setRightText(String action, OnClickListener listener) {

		TitleBarInfo titleBarInfo = getTitleBarInfo();

		titleBarInfo.rightText = action;
		titleBarInfo.rightClickListener = listener;
	}

	/**
	 * The caution is hidden only when the text is empty and there is no listener. With a listener
	 * but empty text it shows, keeping its previous text. Requires the title bar view, so the page
	 * must be a sub page that has been shown.
	 */
	public void showCaution(String cautionText, OnClickListener cautionListener) {

		boolean cautionInvisible = false;

		if (TextUtils.isEmpty(cautionText) && cautionListener == null) {
			cautionInvisible = true;
		}
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		// Only the stored title is cleared. The title view changes at the next applyTitleBar,
		// which blanks it while the caution is visible.
		titleBarInfo.title = null;

		TextView cautionTextView = (TextView) titleBarView
				.findViewById(AppResources.ViewIds.titleCaution);

		if (!TextUtils.isEmpty(cautionText)) {
			cautionTextView.setText(cautionText);
		}

		cautionTextView.setVisibility(cautionInvisible ? View.GONE
				: View.VISIBLE);

		cautionTextView.setOnClickListener(cautionListener);

	}

	@SuppressLint("ResourceAsColor")
	protected void applyTitleBar(TitleBarInfo titleBarInfo) {

		if (titleBarView != null) {
			Activity activity = getActivity();
			ImageView leftButton = (ImageView) titleBarView
					.findViewById(AppResources.ViewIds.titleLeftButton);
			ImageView rightButton = (ImageView) titleBarView
					.findViewById(AppResources.ViewIds.titleRightButton);
			TextView titleView = (TextView) titleBarView
					.findViewById(AppResources.ViewIds.titleText);

			titleView.setVisibility(TextUtils.isEmpty(titleBarInfo.title) ? View.GONE
					: View.VISIBLE);

			LinearLayout leftLayout = (LinearLayout) titleBarView
					.findViewById(AppResources.ViewIds.titleLeftLayout);

			TextView leftTextView = (TextView) titleBarView
					.findViewById(AppResources.ViewIds.titleLeftText);
			// With no icon and no text, the left controls become INVISIBLE and keep their space.
			// The right button becomes GONE and frees its space.
			if ((titleBarInfo.leftIconRes <= 0)
					&& (titleBarInfo.leftText == null || titleBarInfo.leftText
							.length() == 0)) {
				leftButton.setVisibility(View.INVISIBLE);
				leftTextView.setVisibility(View.INVISIBLE);
			} else {
				leftTextView.setVisibility(View.VISIBLE);
				leftButton.setVisibility(View.VISIBLE);

				if (titleBarInfo.leftIconRes > 0) {
					leftButton.setImageResource(titleBarInfo.leftIconRes);
					int padding = activity.getResources()
							.getDimensionPixelSize(AppResources.Dimens.titleButtonPadding);
					leftButton.setPadding(0, 0, padding, 0);
				}

				if (titleBarInfo.leftClickListener != null) {
					leftButton.setOnClickListener(titleBarInfo.leftClickListener);
					leftButton.setOnTouchListener(new TouchFeedbackListener());
					leftLayout
							.setOnClickListener(titleBarInfo.leftClickListener);
					leftLayout.setOnTouchListener(new TouchFeedbackListener());
				}
			}

			// The right text is shown only when it is non-empty and is never hidden again here, so
			// clearing rightText leaves the old text visible.
			if (!TextUtils.isEmpty(titleBarInfo.rightText)) {
				TextView rightTextView = (TextView) titleBarView
						.findViewById(AppResources.ViewIds.titleRightText);
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText(titleBarInfo.rightText);

				rightTextView.setOnClickListener(titleBarInfo.rightClickListener);
			}
			if (titleBarInfo.rightIconRes <= 0) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);

				if (titleBarInfo.rightIconRes > 0) {
					rightButton.setImageResource(titleBarInfo.rightIconRes);
					int padding = activity.getResources()
							.getDimensionPixelSize(AppResources.Dimens.titleButtonPadding);
					rightButton.setPadding(padding, padding, padding, padding);
				}

				if (titleBarInfo.rightBgRes > 0)
					rightButton.setBackgroundResource(titleBarInfo.rightBgRes);

				if (titleBarInfo.rightClickListener != null) {
					rightButton
							.setOnClickListener(titleBarInfo.rightClickListener);
					rightButton.setOnTouchListener(new TouchFeedbackListener());
				}
			}

			TextView cautionView = (TextView) titleBarView
					.findViewById(AppResources.ViewIds.titleCaution);

			// A visible caution takes the title's place, so the title text is blanked.
			if (cautionView.getVisibility() == View.VISIBLE) {

				titleView.setText("");
			} else if (titleBarInfo.title != null
					&& titleBarInfo.title.length() > 0) {

				titleView.setText(titleBarInfo.title);
				// The dimension is read in pixels, so the size is set in COMPLEX_UNIT_PX to avoid
				// scaling it twice.
				titleView
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								activity.getResources()
										.getDimensionPixelSize(
												AppResources.Dimens.titleTextSize));

				titleView.setTextColor(activity.getResources().getColor(
						AppResources.Colors.titleTextColor));
			}
		}
	}

	public void onBackPressed() {
		if (subPage) {
			close();
		} else {
			ActivityHelper.finishActivity();
		}
	}

	@Override
	public void onClick(View v) {

	}

	protected void onViewCreated(Activity activity, View parentView) {

	}

	/**
	 * Messages are handled on the main thread by handleMessage, which by default returns false and
	 * leaves them unhandled.
	 */
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper(), this);
		}
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	protected Hashtable<String, Object> getAnalyticsConfig() {
		return null;
	}

	protected abstract int getLayoutId();

	@Override
	public void onPullRefresh() {

	}

	protected PullRefreshView getPullRefreshView() {
		// Needs pageLayout, so this works only before releaseViews runs.
		return (PullRefreshView) pageLayout
				.findViewById(AppResources.ViewIds.pullRefreshView);
	}

	public void showLoading() {
		
		// One dialog is reused until hideLoading drops it; the next showLoading then creates a new
		// one. Each call attaches it to the current page view.
		if (loadingView == null) {
			loadingView = new LoadingDialog();
		}

		loadingView.attachTo(getPageView());
	}

	public void hideLoading() {
		
		if (loadingView != null) {
			loadingView.dismiss();
			loadingView = null;
		}
		
	}
}
