/*
 * Registers a new account from a third-party social sign-in: the nickname field is pre-filled from
 * the social profile, checked on tap, and sent with the social user id and type. On success the
 * login is recorded and handed to LoginChecker with the caller's callback, then the social avatar
 * is loaded and sent as a profile update with city and gender. The screen closes right after the
 * avatar load starts, without animation. Failures show a toast built from the server response;
 * closing through onClose is disabled.
 */
package com.elmetia.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.friends.BasePage2;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.ToastHelper;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginViewStyler;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.StringCallback;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageCache;
import com.elmetia.tools.Tools;

/**
 * 第三方登陆注册
 * 
 */
public class SnsRegisterController extends BaseTitleBarController
{
	/**
	 * 第三方登陆账号信息
	 */
	private KTSNSUser snsUser;
	/**
	 * 登陆成功后的回调
	 */
	private StringCallback     listener;
	/**
	 * 配置信息
	 */
	LoginConfig  settings;

	public SnsRegisterController(Context context, KTSNSUser snsUser, StringCallback listener, LoginConfig settings, boolean useTitleBar)
	{
		super(context, useTitleBar);
		this.snsUser = snsUser;
		this.listener = listener;
		this.settings = settings;
	}

	@Override
	protected int getLayoutId()
	{
		return AppResources.LayoutIds.snsRegister;
	}

	@Override
	protected int[] getClickableViewIds()
	{
		return new int[] { AppResources.ViewIds.registerButton };
	}

	@Override
	protected void bindViews(Context context, View parentView)
	{
		super.bindViews(context, parentView);
		// The layout must contain this placeholder; it is shown only when the base built a title
		// bar.
		View v = parentView.findViewById(AppResources.ViewIds.titleBarPlaceholder);
		v.setVisibility(useTitleBar ? View.VISIBLE : View.GONE);
		
		EditText nicknameEdit = (EditText) parentView.findViewById(AppResources.ViewIds.nicknameEdit);

		Activity mActivity = BasePage2.getActivity();

		if (snsUser.getNickname() == null || "".equals(snsUser.getNickname()))
		{
			String nickHintTemp = mActivity.getString(AppResources.StringIds.nicknameHint);
			// The hint is formatted with 2 and 30, the same bounds validateNickname checks, so the
			// hint and the rule agree.
			String nickHint = String.format(nickHintTemp, 2, 30) ;
			nicknameEdit.setHint(nickHint);
		}
		else
		{
			nicknameEdit.setText(snsUser.getNickname());
		}
	}
	
	/**
	 * @param nickname
	 *            昵称
	 * @return 格式是否正确
	 */
	private boolean validateNickname(String nickname)
	{
		Activity mActivity = BasePage2.getActivity();
		// Null and empty are rejected first, each with its own toast; the order decides which
		// message the user sees.
		if (nickname == null || nickname.length() < 1)
		{
			String showText = mActivity.getString(AppResources.StringIds.nicknameEmpty);
			ToastHelper.showToast(mActivity, showText) ;
			return false;
		}
	
		// Length is counted by Tools.getTextLength, not String.length, and must fall in 2..30
		// inclusive; getTextLength is called twice, so both checks see the same rule.
		if (Tools.getTextLength(nickname) > 30 || Tools.getTextLength(nickname) < 2)
		{
			String temp = mActivity.getString(AppResources.StringIds.nicknameLengthInvalid);
			ToastHelper.showToast(mActivity, temp) ;
			return false;
		}

		for (int i = 0; i < nickname.length(); i++)
		{
			int n = nickname.codePointAt(i);
			// Each code point must fall in 48–57, 65–90, 97–122, 13312–19893 or 19968–40891
			// inclusive. For example, 95 lies between 90 and 97 and fails, so the whole nickname
			// is rejected at the first such character.
			if ((n < 48) || (n > 57 && n < 65) || (n > 90 && n < 97) || (n > 122 && n < 13312) || (n > 19893 && n < 19968) || (n > 40891))
			{
				String showText = mActivity.getString(AppResources.StringIds.nicknameInvalidChars);
				ToastHelper.showToast(mActivity, showText) ;
				return false;
			}
		}
				
		return true;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == AppResources.ViewIds.registerButton)
		{ // 注册
			final Activity activity = (Activity) getHostContext();
			EditText nicknameEdit = (EditText) getContentView().findViewById(AppResources.ViewIds.nicknameEdit);
			String nickName = nicknameEdit.getText().toString();
			
			if (validateNickname(nickName))
			{
				KTLog.d("Register", "id="+AppConfig.gameId + " nickName=" + nickName + " userId=" + snsUser.getUserId() + " snstype=" + snsUser.getSnsType());
				// The game id is sent as a string; the nickname is the raw field text that just
				// passed validation.
				ApiClient.getInstance().registerBySns("" + AppConfig.gameId, nickName, snsUser.getUserId(), snsUser.getSnsType(), new ResponseListener()
				{

					@Override
					public void onResponse(final ResponseObject responseObject)
					{
						// A response arriving after the controller is destroyed is ignored.
						// Otherwise all handling runs through runOnUiThread because it touches
						// views and toasts.
						if (isDestroyed())
							return;

						activity.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								if (responseObject.isSuccess())
								{
									// 第三方注册成功
									CoreConfig.getInstance().setLoginType("type_sns");
									UserModel userModel = (UserModel) responseObject.getResult();
									// City and gender come from the social profile before the
									// update, so modifyProfile sends them with this model.
									userModel.city = snsUser.getCity();
									userModel.gender = snsUser.getGender();
									ImageCache avatarLoader = new ImageCache();
									String url = snsUser.getAvatarUrl();
									
									LoginChecker.handleLoginResponse(BasePage2.getActivity(), responseObject, snsUser.getSnsType(), snsUser.getUserId(), listener);
									
									//打开APP的第一次用SNS则不出现设置昵称
									PrefUtils.putString(BasePage2.getActivity(), "rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"+userModel.userId, "1");
						
									CoreConfig.onLoggedIn(activity);
									// The load is asynchronous. Success and failure both reach
									// modifyProfile, with a failure passing a null bitmap.
									avatarLoader.load(url, new BitmapLoadListener(){

										@Override
										public void onLoaded(Bitmap bitmap)
										{
											// A null bitmap still leads to modifyProfile, with jpeg
											// left null, so city and gender are sent even when no
											// avatar image is available.
											byte[] jpeg = null;
											if(bitmap != null){
												// JPEG quality 60 is passed to BitmapUtil.
												jpeg = BitmapUtil.bitmapToJpeg(bitmap, 60);
											}
											
											AuthCheckListener authlistener = new AuthCheckListener(SnsRegisterController.this, new ResponseListener()
											{
												@Override
												public void onResponse(final ResponseObject responseObject)
												{
													activity.runOnUiThread(new Runnable()
													{
														public void run()
														{
															if (responseObject.isSuccess())
															{
																// 获取当前用户头像
																UserModel userModelChange = (UserModel) responseObject.getResult();
																UserModel loginUser = UserManager.getInstance().getCurrentUser();
																// Only headUrl, city and gender are copied onto the
																// stored user, and only when both models exist;
																// listeners are then notified of the change.
																if (userModelChange != null && loginUser != null)
																{
																	loginUser.headUrl = userModelChange.headUrl;	
																	loginUser.city = userModelChange.city;
																	loginUser.gender = userModelChange.gender;
																	UserManager.getInstance().setCurrentUser(loginUser);
																	ChangeNotifier.getInstance().notifyDefaultChange();
																}
															}
															else
															{
																KTLog.e("KTSNSRegisterController", "setValueAndEventNickName.netUserAccountModifyprofile failed, errorCode = " + responseObject.getErrorCode());
															}
														}

													});
												}

											})
											{

												@Override
												public void onAuthInvalid()
												{
												}
											};
											ApiClient.getInstance().modifyProfile("" + AppConfig.gameId, userModel, null, jpeg, authlistener);
										}

										@Override
										public void onFailed()
										{
											// Without the avatar, city and gender are still sent.
											onLoaded(null);
										}
										
									});
									// Called right after the avatar load starts, not when it
									// finishes, so the profile update can complete after the
									// screen is gone.
									closeWithAnimation(activity, null, null);
								}
								else
								{
									KTLog.e("KTSNSRegisterController", "setValueAndEventNickName.netUserRegisterBySNS failed, errorCode = " + responseObject.getErrorCode());
									// The server's error is mapped to a message; the nickname
									// field keeps its text for another try.
									String errorMessage = ErrorMessages.getMessage(responseObject);
									ToastHelper.showToast(activity, errorMessage) ;
								}
							}

						});

					}
				});
			}
		}
	}
	
	 /**
	  * Empty override, so the base onClose and its pushIn close never run for this screen.
	  */
	 @Override
	 public void onClose(Context context)
	 {
		// 此页面不执行关闭
	 }
	
	 @Override
	 protected int getSkin()
	 {
	 // Read by the base bindViews; settings must be non-null by then.
	 return settings.skin;
	 }

	@Override
	protected void applySkin(Context context, View view, int skin)
	{
		// Only skin 1 restyles views; any other value keeps the layout as inflated.
		if (skin == 1)
		{
			View email = view.findViewById(AppResources.ViewIds.nicknameEdit);
			LoginViewStyler.applyStyle(context, email, skin, 0);

			View register = view.findViewById(AppResources.ViewIds.registerButton);
			LoginViewStyler.applyStyle(context, register, skin, 1);

			ImageView ktlogo = (ImageView) view.findViewById(AppResources.ViewIds.logo);
			ktlogo.setImageResource(AppResources.Drawables.skinLogo);
			if (!TextUtils.isEmpty(Tools.getBrandText())){
				// Assumes the logo sits in a FrameLayout. Missing params are replaced by
				// wrap-content ones before centring horizontally.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ktlogo.getLayoutParams();
				if(params == null){
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				params.gravity = Gravity.CENTER_HORIZONTAL;
				ktlogo.setLayoutParams(params);
			}

			View terms = view.findViewById(AppResources.ViewIds.terms);
			LoginViewStyler.applyStyle(context, terms, skin, 2);
		}

	}

}
