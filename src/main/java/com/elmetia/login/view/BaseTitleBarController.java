/*
 * Builds the screen for a stack-managed controller, optionally stacking a shared title bar above a
 * subclass's content layout, and moves controllers on and off the stack with fixed animation
 * pairs. createView builds the view tree and bindViews then wires click listeners, the title bar
 * and the skin, in that order. The title bar is filled only when the view manager holds more than
 * one controller, so it shows a back button that closes this controller. All view work casts the
 * stored context to Activity, so an Activity must be passed in. A single lazily created loading
 * overlay is shared by showLoading and hideLoading.
 */
package com.elmetia.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.AnimationFactory;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.res.AppResources;
import com.elmetia.widget.Controller;
import com.elmetia.widget.TouchFeedbackListener;
import com.elmetia.widget.ViewManager;

/**
 * 基础的Controller 可以设置 头部信息 内容信息
 * 
 */
@SuppressLint("WrongViewCast")
public abstract class BaseTitleBarController extends Controller implements View.OnClickListener
{
	
	/**
	 * Kept from the constructor and returned by getHostContext; applyTitleBarInfo casts it to
	 * Activity.
	 */
	private Context context;
	
	/**
	 * 用户设置
	 */
	private TitleBarInfo   titleBarInfo;
	/**
	 * 头部View
	 */
	private View           titleBarView;
	/**
	 * 判断使用的是整个全局还是局部
	 */
	protected boolean      useTitleBar;

	/**
	 * 头部信息
	 * 属性——值
	 * 标题
	 * 文本
	 * 图片资源
	 * 背景图片资源
	 * 点击事件
	 */
	class TitleBarInfo
	{

		/**
		 * An empty or null text counts as absent; applyTitleBarInfo hides a side only when its
		 * text and icon are both absent.
		 */
		String                leftText, rightText, title;
		/**
		 * Resource ids; zero or negative means "not set" and skips that step in applyTitleBarInfo.
		 */
		int                   leftIconRes, rightIconRes, leftBackgroundRes, rightBackgroundRes;
		View.OnClickListener  leftClickListener, rightClickListener;
	}

	/**
	 * loading动画
	 */
	private LoadingDialog loadingView;

	/**
	 * 城定布局资源Id
	 * 
	 * @return 资源Id
	 */
	protected abstract int getLayoutId();
	

	/**
	 * 获取有点击事件的View的资源Id
	 * 
	 * @return 点击事件的View的资源Id
	 */
	protected abstract int[] getClickableViewIds();

	public BaseTitleBarController(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * @param context
	 * @param useTitleBar 使用Title
	 */
	public BaseTitleBarController(Context context, boolean useTitleBar)
	{
		this(context);
		this.useTitleBar = useTitleBar;
	}

	/**
	 * 子类扩展
	 * 
	 * @param context
	 * @param rootView
	 */
	protected void onRootViewReady(Activity context, View rootView)
	{

	}

	/**
	 * 生成View
	 * 
	 * @param context
	 * @return
	 */
	@Override
	protected View createView(Context context)
	{

		// With a title bar, the content is inflated into a vertical LinearLayout under the bar.
		// Without one, it is inflated with no parent and titleBarView stays null, so
		// applyTitleBarInfo does nothing.
		View rootView;
		if (useTitleBar)
		{
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			titleBarView = inflateTitleBar(context);
			linearLayout.addView(titleBarView);
			((Activity) context).getLayoutInflater().inflate(getLayoutId(), linearLayout);
			rootView = linearLayout;
		}
		else
			rootView = ((Activity) context).getLayoutInflater().inflate(getLayoutId(), null);

		// setupTitleBar runs here and again in bindViews; both calls build a new TitleBarInfo,
		// so a repeat only reapplies the same back-button state. The extension hook runs with or
		// without a title bar.
		setupTitleBar(context);
		onRootViewReady((Activity) context, rootView);

		return rootView;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param view
	 */
	@Override
	protected void bindViews(Context context, View view)
	{
		super.bindViews(context, view);
		bindClickListeners(view);
		setupTitleBar(context);
		// Runs last so the skin styles views after listeners and the title bar are set; getSkin is
		// 0 unless overridden.
		applySkin(context, view, getSkin());
	}

	private void bindClickListeners(View contentView)
	{

		// A null array skips binding. Ids not found in the layout are skipped. Each found view
		// gets this controller as click listener and its own TouchFeedbackListener.
		int[] viewsHasClickEvent = getClickableViewIds();
		if (viewsHasClickEvent != null)
		{
			int len = viewsHasClickEvent.length;
			for (int i = 0; i < len; i++)
			{
				View v = contentView.findViewById(viewsHasClickEvent[i]);
				if (v != null)
				{
					v.setOnClickListener(this);
					v.setOnTouchListener(new TouchFeedbackListener());
				}
			}
		}
	}

	/**
	 * @param context
	 * @param in      intAnim
	 * @param out     outAnim
	 */
	public void closeWithAnimation(Context context, Animation in, Animation out)
	{
		// Closes the controller: the top one is closed with the given
		// animations, one lower in the stack is removed directly. A missing manager makes it a
		// no-op.
		ViewManager manager = getViewManager();
		if (manager != null)
		{
			if (manager.getTopController() == this)
			{
				manager.closeTop(context, in, out);
			}
			else
			{
				manager.closeController(context, this);
			}
		}
	}

	public void pushIn(Context context)
	{
		// pushIn closes this controller rather than pushing anything; it and pop differ only in
		// the animation pair passed on.
		Animation in = AnimationFactory.create(8);
		Animation out = AnimationFactory.create(11);
		closeWithAnimation(context, in, out);
	}

	public void pop(Context context)
	{
		Animation a = AnimationFactory.create(16);
		Animation b = AnimationFactory.create(15);
		closeWithAnimation(context, a, b);
	}

	public void pushController(Context context, Controller controller)
	{
		Animation in = AnimationFactory.create(10);
		Animation out = AnimationFactory.create(9);
		// getViewManager is not null-checked here, unlike in closeWithAnimation.
		getViewManager().pushController(context, controller, in, out);
	}

	public void replaceController(Context context, Controller controller)
	{
		// Pushes the new controller on top exactly as pushController does, only with other
		// animations; this controller stays on the stack.
		Animation in = AnimationFactory.create(14);
		Animation out = AnimationFactory.create(16);
		getViewManager().pushController(context, controller, in, out);
	}

	@Override
	protected void onShow(Context context)
	{
		super.onShow(context);
		// Any loading overlay left from before is removed each time the controller is shown.
		hideLoading();
	}

	@Override
	public void onClose(Context context)
	{
		super.onClose(context);
		// A close reaching this controller also removes it from the manager through pushIn, which
		// subclasses can avoid by overriding onClose.
		pushIn(context);
	}

	protected Context getHostContext()
	{
		return context;
	}
	/**
	 * tiaozhuan判断
	 * @return
	 */
	protected boolean hasPreviousController()
	{
		// True when at least two controllers are managed, e.g. a count of 2 means there is one to
		// go back to; it drives whether a back button is set.
		return getViewManager().getControllerCount() > 1;
		
	}
	
	/**
	 * 通过布局文件生成View
	 * 
	 * @param context
	 * @return 返回一个布局文件的View
	 */
	private View inflateTitleBar(Context context)
	{
		return ((Activity)context).getLayoutInflater().inflate(AppResources.LayoutIds.titleBar, null);
	}

	private void setupTitleBar(Context context)
	{
		if (hasPreviousController())
		{
			// Only the left side is filled: back icon and background, no text, and a listener that
			// closes this controller via pushIn. Traced through applyTitleBarInfo, the left side
			// shows, the right side hides since its icon is 0 and text null, and the title text is
			// left as the layout has it.
			TitleBarInfo info = new TitleBarInfo();
			info.leftIconRes = AppResources.Drawables.backIcon;
			info.leftBackgroundRes = AppResources.Drawables.backBackground;
			info.leftClickListener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					pushIn(context);
				}
			};

			setTitleBarInfo(info);
		}
	}

	/**
	 * get titleBarInfo
	 * 
	 * @return
	 */
	public TitleBarInfo getTitleBarInfo()
	{
		return titleBarInfo;
	}

	/**
	 * set TitleBarInfo
	 * 
	 * @param titleBarInfo
	 */
	public void setTitleBarInfo(TitleBarInfo titleBarInfo)
	{
		// Info is dropped when there is no previous controller or it is null, so on a root
		// controller the title bar keeps its layout defaults.
		if (hasPreviousController() && titleBarInfo != null)
		{
			this.titleBarInfo = titleBarInfo;
			applyTitleBarInfo(titleBarInfo);
		}
	}


	@SuppressLint("ResourceAsColor")
	private void applyTitleBarInfo(TitleBarInfo titleBarInfo)
	{
		if (titleBarView != null)
		{
			Activity activity = (Activity) getHostContext();
			ImageView leftButton = (ImageView) titleBarView.findViewById(AppResources.ViewIds.titleBarLeftButton);
			ImageView rightButton = (ImageView) titleBarView.findViewById(AppResources.ViewIds.titleBarRightButton);
			TextView title = (TextView) titleBarView.findViewById(AppResources.ViewIds.titleBarTitle);
			LinearLayout left_layout = (LinearLayout) titleBarView.findViewById(AppResources.ViewIds.titleBarLeftLayout);
			TextView left_text = (TextView) titleBarView.findViewById(AppResources.ViewIds.titleBarLeftText);
			
			TextView title_pro = (TextView) titleBarView.findViewById(AppResources.ViewIds.titleBarProTitle);
	
			// Reset on every call so the pro title's visibility reflects only this info; the title
			// check at the end relies on it.
			title_pro.setVisibility(View.GONE);
			if (titleBarInfo.leftIconRes <= 0 && (titleBarInfo.leftText == null || titleBarInfo.leftText.length() == 0))
			{
				// INVISIBLE rather than GONE, so the left slot keeps its width and the title does
				// not shift.
				leftButton.setVisibility(View.INVISIBLE);
				left_text.setVisibility(View.INVISIBLE);
			}
			else
			{
				left_text.setVisibility(View.VISIBLE);
				leftButton.setVisibility(View.VISIBLE);
				
				if (titleBarInfo.leftIconRes > 0)
				{
					leftButton.setImageResource(titleBarInfo.leftIconRes);
					int padding = activity.getResources().getDimensionPixelSize(AppResources.Dimens.titleBarButtonPadding);
					// Left icon gets padding only on its right edge; the right icon below gets it
					// on all four sides.
					leftButton.setPadding(0, 0, padding, 0);
				}
				if (titleBarInfo.leftBackgroundRes > 0)
				{
					leftButton.setBackgroundResource(titleBarInfo.leftBackgroundRes);
				}
				// Set even when null, so a text from an earlier call is cleared.
				left_text.setText(titleBarInfo.leftText);
				if (titleBarInfo.leftClickListener != null)
				{
					leftButton.setOnClickListener(titleBarInfo.leftClickListener);
					leftButton.setOnTouchListener(new TouchFeedbackListener());
					// The whole left layout shares the listener, giving a larger tap area than the
					// icon alone.
					left_layout.setOnClickListener(titleBarInfo.leftClickListener);
					left_layout.setOnTouchListener(new TouchFeedbackListener());
				}
			}
	
			if (titleBarInfo.rightIconRes <= 0 && (titleBarInfo.rightText == null || titleBarInfo.rightText.length() == 0))
			{
				rightButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// The pro icon also shows the pro title, which then blocks the plain title text
				// below.
				if (titleBarInfo.rightIconRes == AppResources.Drawables.titleProIcon)
				{
					title_pro.setVisibility(View.VISIBLE);
				}
				rightButton.setVisibility(View.VISIBLE);
				
				if (titleBarInfo.rightIconRes > 0)
				{
					rightButton.setImageResource(titleBarInfo.rightIconRes);
					int padding = activity.getResources().getDimensionPixelSize(AppResources.Dimens.titleBarButtonPadding);
					rightButton.setPadding(padding, padding, padding, padding);
				}
				if (titleBarInfo.rightBackgroundRes > 0)
				{
					rightButton.setBackgroundResource(titleBarInfo.rightBackgroundRes);
				}
				if (titleBarInfo.rightClickListener != null)
				{
					rightButton.setOnClickListener(titleBarInfo.rightClickListener);
					rightButton.setOnTouchListener(new TouchFeedbackListener());
				}
			}
	
			if (title_pro.getVisibility() != View.VISIBLE)
			{
				if (titleBarInfo.title != null && titleBarInfo.title.length() > 0)
				{
					title.setText(titleBarInfo.title);
					// Size is given in pixels, since getDimensionPixelSize already converted the
					// dimension.
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(AppResources.Dimens.titleTextSize));
					title.setTextColor(activity.getResources().getColor(AppResources.Colors.titleText));
				}
			}
		}
	}

	/**
	 * 风格处理
	 * 由子类去处理
	 */
	protected void applySkin(Context context, View rootView, int skin)
	{

	}

	/**
	 * Default skin 0; subclasses return their own value for applySkin.
	 */
	protected int getSkin()
	{
		return 0;
	}

	/**
	 * show loading view;
	 */
	public void showLoading()
	{
		// Created once and reused until hideLoading; getContentView must be a ViewGroup for the
		// cast.
		if (loadingView == null)
			loadingView = new LoadingDialog();
		loadingView.attachTo((ViewGroup) getContentView());

	}

	/**
	 * hide loading view;
	 */
	public void hideLoading()
	{
		if (loadingView != null)
		{
			loadingView.dismiss();
			// Cleared so the next showLoading builds a fresh dialog.
			loadingView = null;
		}
	}
}
