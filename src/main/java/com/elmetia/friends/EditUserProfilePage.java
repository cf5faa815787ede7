/*
 * Shows one of four account editors on a single page, picked by the constructor's mode: change
 * password, nickname, email or first password. loadData calls showEditor, which runs bindViews to
 * look up and hide every input, and then the chosen show method reveals its views and hooks the
 * submit button. Each submit checks input with the isValid helpers, which toast the reason on
 * failure, and then sends a request through ApiClient wrapped in an AuthCheckListener. Replies are
 * dropped once the page is closed. Otherwise, on the UI thread, success toasts and closes the
 * page, and the nickname, email and setup flows first copy returned fields into the shared user.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.tools.Tools;
import com.elmetia.ui.ToastHelper;

import java.util.Date;

/**用户信息页*/
public class EditUserProfilePage extends BasePage2{

	
	/**
	 * Editor selector read only by showEditor; values outside 0 to 3 leave every view hidden by
	 * bindViews.
	 */
	private int mode;
	/**
	 * Shared by all editors: the nickname, the email, the current password or the new password,
	 * depending on mode.
	 */
	private EditText primaryInput;
	/**
	 * Second text field, used by the password editor for the new password and by the email editor
	 * when user.password is 0.
	 */
	private EditText secondaryInput;
	private TextView infoText;
	/**
	 * Submit control for every mode; each show method replaces its click listener with its own
	 * request logic.
	 */
	private TextView submitButton;
	/**
	 * Container around secondaryInput; it is made visible together with that field.
	 */
	private View secondaryRow;
	
	/**
	 * The object returned by UserManager, not a copy, so field writes in the success handlers
	 * change the current user itself.
	 */
	private UserModel user;
	
	/**
	 * mode picks the editor shown in showEditor: 0 change password, 1 nickname, 2 email, 3
	 * set a first password. The user is read once here, and later success handlers write into this
	 * same object.
	 */
	public EditUserProfilePage(int mode){
		super(true);
		this.mode = mode;
		user  = UserManager.getInstance().getCurrentUser();
	}
	
	@Override
	protected int getLayoutId(){
		return AppResources.LayoutIds.editUserProfile;
	}
	
	@Override
	protected void bindContent(View contentView) {
	}
	
	@Override
	protected void loadData() {
		// The views are bound and filled here rather than in bindContent, so the editor is built
		// when data loading starts.
		showEditor();
	}
	
	@Override
	public void onVisibilityChanged(boolean isDisplay) {
	}
	
	/**
	 * Finds each view and hides it, so every show method starts from a blank page and reveals only
	 * its own fields; it must run before any of them, because they use the fields assigned here.
	 */
	public void bindViews(){
		primaryInput = (EditText)getPageView().findViewById(AppResources.ViewIds.primaryInput);
		secondaryInput = (EditText)getPageView().findViewById(AppResources.ViewIds.secondaryInput);
		submitButton = (TextView) getPageView().findViewById(AppResources.ViewIds.submitButton);
		infoText = (TextView)getPageView().findViewById(AppResources.ViewIds.infoText);
		secondaryRow = getPageView().findViewById(AppResources.ViewIds.secondaryRow);
		
		submitButton.setVisibility(View.GONE);
		secondaryRow.setVisibility(View.GONE);
		infoText.setVisibility(View.GONE);
		primaryInput.setVisibility(View.GONE);
		secondaryInput.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the single field with the current nickname and a hint built from the same limits, 2
	 * and 30, that isValidNickname enforces.
	 */
	public void showNicknameEditor(){
		
		final Activity mActivity = getActivity();
		
		primaryInput.setVisibility(View.VISIBLE);
		
		infoText.setVisibility(View.VISIBLE);
		infoText.setText(AppResources.StringIds.nicknameInfo);
		
		String nickHintTemp = mActivity.getString(AppResources.StringIds.nicknameHintFormat);
		String nickHint = String.format(nickHintTemp, 2, 30);
		primaryInput.setHint(nickHint);
		primaryInput.setText(user.nickname);
		
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				com.lanvotec.util.ViewUtil.hideSoftInput(primaryInput);
				if(isValidNickname(primaryInput.getText().toString())){
					// The edit goes into a copy, so the shared user keeps its old nickname if the
					// request fails; only a successful reply writes back.
					final UserModel updatedUser = user.copy();
					updatedUser.nickname = primaryInput.getText().toString();
					
					AuthCheckListener responseListener = new AuthCheckListener(EditUserProfilePage.this , new ResponseListener() {
						
						@Override
						public void onResponse(final ResponseObject responseObject) {
							// Once the page has closed, the reply is ignored and no toast or view
							// change happens.
							if(isClosed()){
								return;
							}
							// View updates and toasts are posted with runOnUiThread, so this
							// handler does not depend on which thread delivers the reply.
							mActivity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									if(responseObject.isSuccess()){
										UserModel user = (UserModel) responseObject.getResult();
										// Takes the nickname from the server's returned model, not
										// from the input text, and writes it into the shared user
										// before ChangeNotifier is signalled.
										EditUserProfilePage.this.user.nickname =user.nickname;
										ChangeNotifier.getInstance().notifyDefaultChange();
										
										String message = mActivity.getString(AppResources.StringIds.changeSucceeded);
										ToastHelper.showToast(mActivity,message);
										close();
									}
									else{
										KTLog.e("YpEditUserProfilePage", "setValueAndEventNickName failed, errorCode = " + responseObject.getErrorCode());
										String errorCode_Message = responseObject.getMessage();
										int errorCode = responseObject.getErrorCode();
										// For code 150105 an empty message gives a fixed text.
										// Otherwise the message is parsed as a count of seconds
										// and multiplied by 1000 for Date's milliseconds, so a
										// message of 60 becomes 60000 ms. Long.parseLong throws
										// NumberFormatException if the text is not a whole number.
										if(errorCode == 150105){
											if (TextUtils.isEmpty(responseObject.getMessage())) {
												errorCode_Message = mActivity.getString(AppResources.StringIds.accountBlocked);
												
											} else {
												long unBlockLong = Long.parseLong(responseObject.getMessage());
												
												Date unBlockDate = new Date(unBlockLong * 1000);
												String timeStr = com.lanvotec.util.DateUtil.formatDate(mActivity, unBlockDate);
												String accountBlocked = mActivity.getString(AppResources.StringIds.accountBlockedUntil);
												errorCode_Message = String.format(accountBlocked, timeStr);
												
											}
										}
										String errorMessage = ErrorMessages.getMessage(responseObject);
										// The text built above is shown only for code 150105;
										// every other code shows the text from ErrorMessages.
										ToastHelper.showToast(mActivity,errorCode == 150105 ? errorCode_Message : errorMessage);
									}
								}});
						}
					}){

						// The override leaves the auth-invalid case with no extra handling on this
						// page.
						@Override
						public void onAuthInvalid() {
						}
						
					};
					// Sends the whole copied model; the two null arguments mean no password
					// travels with a nickname change.
					ApiClient.getInstance().modifyProfile("" + AppConfig.gameId, updatedUser, null, null, responseListener);
				}
			}
		});
	}
	
	/**
	 * Shows both fields as a current and new password pair; the input type masks only the first
	 * field, and the second keeps its layout setting.
	 */
	public void showPasswordEditor(){
		
		final Activity mActivity = getActivity();
		
		String changePassword = mActivity.getString(AppResources.StringIds.changePasswordTitle);
		setTitle(changePassword);
		
		primaryInput.setVisibility(View.VISIBLE);
		secondaryInput.setVisibility(View.VISIBLE);
		secondaryRow.setVisibility(View.VISIBLE);
		primaryInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		primaryInput.setHint(mActivity.getString(AppResources.StringIds.currentPasswordHint));
		secondaryInput.setHint(mActivity.getString(AppResources.StringIds.newPasswordHint));
		
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only while some view in the activity holds focus.
				if(mActivity.getCurrentFocus() != null){
					com.lanvotec.util.ViewUtil.hideSoftInput(primaryInput);
				}
				// Both values must pass the same rules; the && stops at the first failure, so only
				// one toast appears.
				if(isValidPassword(primaryInput.getText().toString())
						&& isValidPassword(secondaryInput.getText().toString())){
					
					AuthCheckListener responseListener = new AuthCheckListener(EditUserProfilePage.this , new ResponseListener() {
						
						@Override
						public void onResponse(final ResponseObject responseObject) {
							if(isClosed()){
								return;
							}
							mActivity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									if(responseObject.isSuccess()){
										String message = mActivity.getString(AppResources.StringIds.changeSucceeded);
										ToastHelper.showToast(mActivity,message);
										close();
									}
									else{
										KTLog.e("YpEditUserProfilePage", "setValueAndEventPassword failed, errorCode = " + responseObject.getErrorCode());
										String errorCode_Message = responseObject.getMessage();
										int errorCode = responseObject.getErrorCode();
										if(errorCode == 150105){
											if (TextUtils.isEmpty(responseObject.getMessage())) {
												String unBlock = mActivity.getString(AppResources.StringIds.accountBlocked);
												
											} else {
												long unBlockLong = Long.parseLong(responseObject.getMessage());
												
												Date unBlockDate = new Date(unBlockLong * 1000);
												String timeStr = com.lanvotec.util.DateUtil.formatDate(mActivity, unBlockDate);
												String accountBlocked = mActivity.getString(AppResources.StringIds.accountBlockedUntil);
												errorCode_Message = String.format(accountBlocked, timeStr);
												
											}
										}
										if(errorCode == 150214){
											errorCode_Message = mActivity.getString(AppResources.StringIds.passwordRejected);
										}
										String errorMessage = ErrorMessages.getMessage(responseObject);
										// Whatever the code, this path always shows the
										// ErrorMessages text, so the strings built above never
										// reach the user.
										ToastHelper.showToast(mActivity,errorMessage);
									}
								}});
						}
					}){

						@Override
						public void onAuthInvalid() {
						}
					};
					// Sends the current and new password with the user's token; on success nothing
					// is written into the shared user.
					ApiClient.getInstance().changePassword("" + AppConfig.gameId, primaryInput.getText().toString(), 
							secondaryInput.getText().toString(), user.userToken, responseListener);
				}
			}
		});
	}
	
	/**
	 * The info text depends on whether Tools.getLoginAccount returns null.
	 */
	public void showEmailEditor(){
		
		final Activity mActivity = getActivity();
		
		String changeEmail = mActivity.getString(AppResources.StringIds.changeEmailTitle);
		setTitle(changeEmail);
		
		primaryInput.setVisibility(View.VISIBLE);
		
		infoText.setVisibility(View.VISIBLE);
		if(Tools.getLoginAccount() != null){
			infoText.setText(AppResources.StringIds.emailInfo);
		}
		else{
			infoText.setText(AppResources.StringIds.emailInfoFallback);
		}
		
		primaryInput.setHint(mActivity.getString(AppResources.StringIds.emailHint));
		
		// When user.password is 0, a password field is added; the submit then also requires a
		// valid password and sends it with the email change.
		if(user.password == 0){
			secondaryInput.setVisibility(View.VISIBLE);
			secondaryRow.setVisibility(View.VISIBLE);
			String passHint = mActivity.getString(AppResources.StringIds.emailPasswordHint);
			secondaryInput.setHint(passHint);
		}
		
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mActivity.getCurrentFocus() != null){
					com.lanvotec.util.ViewUtil.hideSoftInput(primaryInput);
				}
				
				if(isValidEmail(primaryInput.getText().toString())){
					// Stays null unless the password field is shown, so modifyProfile then gets no
					// password.
					String password = null;
					if(user.password == 0){
						if(isValidPassword(secondaryInput.getText().toString())){
							password = secondaryInput.getText().toString();
						}
						else{
							// A bad password stops the submit after isValidPassword has already
							// shown its toast.
							return;
						}
					}
					
					final UserModel updatedUser = user.copy();
					updatedUser.email = primaryInput.getText().toString();
					
					AuthCheckListener responseListener = new AuthCheckListener(EditUserProfilePage.this , new ResponseListener() {
						
						@Override
						public void onResponse(final ResponseObject responseObject) {
							if(isClosed()){
								return;
							}
							mActivity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									if(responseObject.isSuccess()){
										UserModel user = (UserModel) responseObject.getResult();
										// Both email and password come from the reply, so after
										// success user.password reflects the server and the next
										// visit may not show the password field.
										EditUserProfilePage.this.user.email =user.email;
										EditUserProfilePage.this.user.password = user.password;
										ChangeNotifier.getInstance().notifyDefaultChange();
										
										String message = mActivity.getString(AppResources.StringIds.emailChanged);
										ToastHelper.showToast(mActivity,message);
										close();
										
									}
									else{
										KTLog.e("YpEditUserProfilePage", "setValueAndEventEmail failed, errorCode = " + responseObject.getErrorCode());
										String errorCode_Message = responseObject.getMessage();
										int errorCode = responseObject.getErrorCode();
										if(errorCode == 150105){
											if (TextUtils.isEmpty(responseObject.getMessage())) {
												String unBlock = mActivity.getString(AppResources.StringIds.accountBlocked);
												
											} else {
												long unBlockLong = Long.parseLong(responseObject.getMessage());
												
												Date unBlockDate = new Date(unBlockLong * 1000);
												String timeStr = com.lanvotec.util.DateUtil.formatDate(mActivity, unBlockDate);
												String accountBlocked = mActivity.getString(AppResources.StringIds.accountBlockedUntil);
												errorCode_Message = String.format(accountBlocked, timeStr);
												
											}
										}
										if(errorCode == 150214){
											errorCode_Message =mActivity.getString(AppResources.StringIds.passwordRejected);
										}
										String errorMessage = ErrorMessages.getMessage(responseObject);
										ToastHelper.showToast(mActivity,errorMessage);
									}
								}});
						}
					}){

						@Override
						public void onAuthInvalid() {
						}
						
					};
					// The third argument carries the password when one was required, else null.
					ApiClient.getInstance().modifyProfile("" + AppConfig.gameId, updatedUser, password, null, responseListener);
				}
			}
		});
	}
	
	/**
	 * A single masked field for a new password, sent as the third modifyProfile argument with an
	 * unchanged copy of the user.
	 */
	public void showPasswordSetup(){
		
		final Activity mActivity = getActivity();
		
		String setUpPassword = mActivity.getString(AppResources.StringIds.setPasswordTitle);
		setTitle(setUpPassword);
		
		primaryInput.setVisibility(View.VISIBLE);
		primaryInput.setHint(mActivity.getString(AppResources.StringIds.newPasswordHint));
		primaryInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mActivity.getCurrentFocus() != null){
					com.lanvotec.util.ViewUtil.hideSoftInput(primaryInput);
				}
				if(isValidPassword(primaryInput.getText().toString())){
					// The copy is sent as is; the new password travels in its own argument, not in
					// the model.
					final UserModel updatedUser = user.copy();
					
					AuthCheckListener responseListener = new AuthCheckListener(EditUserProfilePage.this , new ResponseListener() {
						
						@Override
						public void onResponse(final ResponseObject responseObject) {
							if(isClosed()){
								return;
							}
							mActivity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									if(responseObject.isSuccess()){
										UserModel user = (UserModel) responseObject.getResult();
										// Only the password field is copied back from the reply;
										// the other fields of the shared user stay as they were.
										EditUserProfilePage.this.user.password =user.password;
										ChangeNotifier.getInstance().notifyDefaultChange();
										
										String message = mActivity.getString(AppResources.StringIds.passwordSetSucceeded);
										ToastHelper.showToast(mActivity,message);
										close();
									}
									else{
										KTLog.e("YpEditUserProfilePage", "setValuePassword failed, errorCode = " + responseObject.getErrorCode());
										String errorCode_Message = responseObject.getMessage();
										int errorCode = responseObject.getErrorCode();
										if(errorCode == 150105){
											if (TextUtils.isEmpty(responseObject.getMessage())) {
												String unBlock = mActivity.getString(AppResources.StringIds.accountBlocked);
												errorCode_Message = unBlock;
												
											} else {
												long unBlockLong = Long.parseLong(responseObject.getMessage());
												
												Date unBlockDate = new Date(unBlockLong * 1000);
												String timeStr = com.lanvotec.util.DateUtil.formatDate(mActivity, unBlockDate);
												String accountBlocked = mActivity.getString(AppResources.StringIds.accountBlockedUntil);
												errorCode_Message = String.format(accountBlocked, timeStr);
												
											}
										}
										if(errorCode == 150214){
											errorCode_Message =mActivity.getString(AppResources.StringIds.passwordRejected);
										}
										// The final text prefers a non-empty ErrorMessages result.
										// Otherwise it is the text built above: the block message
										// for 150105, the rejected-password text for 150214, or
										// else the server message itself.
										String errorMessage = ErrorMessages.getMessage(responseObject);
										if(!TextUtils.isEmpty(errorMessage)){
											errorCode_Message = errorMessage;
										}
										else{
											if(errorCode == 150214){
												errorCode_Message =mActivity.getString(AppResources.StringIds.passwordRejected);
											}
										}
										ToastHelper.showToast(mActivity,errorCode_Message);
									}
								}});
						}
					}){

						@Override
						public void onAuthInvalid() {
						}
					};
					ApiClient.getInstance().modifyProfile("" + AppConfig.gameId, updatedUser, primaryInput.getText().toString(), null, responseListener);
				}
			}
		});
	}
	
	/**
	 * Runs bindViews first so every mode starts with all inputs hidden, then dispatches on mode.
	 */
	private void showEditor(){
		bindViews();
		if(mode == 0){
			showPasswordEditor();
		}
		else if(mode == 1){
			showNicknameEditor();
		}
		else if(mode == 2){
			showEmailEditor();
		}
		else if(mode == 3){
			showPasswordSetup();
		}
	}
	
	private boolean isValidEmail(String email){
		boolean valid = false;
		Activity mActivity = getActivity();
		String showText = "";
		if (email == null || email.length() < 1) {
			valid = false;
			showText = mActivity.getString(AppResources.StringIds.emailHint);
			ToastHelper.showToast(mActivity,showText);
		} else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
			valid = false;
			showText = mActivity.getString(AppResources.StringIds.invalidEmailFormat);
			ToastHelper.showToast(mActivity,showText);
		} else
			valid = true;
		
		return valid;
	}
	
	/**
	 * Returns false after toasting the reason: empty, or a Tools.getTextLength result outside 2 to
	 * 30. Each call shows at most one toast.
	 */
	private boolean isValidNickname(String nickname){
		boolean valid = false;
		
		Activity mActivity = getActivity();
		
		String showText = "";
		if (nickname == null || nickname.length() < 1) {
			valid = false;
			showText = mActivity.getString(AppResources.StringIds.emptyNickname);
			ToastHelper.showToast(mActivity,showText);
		} else if(Tools.getTextLength(nickname) > 30 
				|| Tools.getTextLength(nickname) < 2){
			valid = false;
			String temp = mActivity.getString(AppResources.StringIds.nicknameLengthError);
			ToastHelper.showToast(mActivity,temp);
		 } 
		else {
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * The checks run in order: empty, then a Tools.getTextLength result outside 6 to 18, then any
	 * character other than a letter, digit or underscore. The first failure toasts and returns
	 * false, so abc-12 fails on characters and abc fails on length.
	 */
	private boolean isValidPassword(String password){
		boolean valid = false;
		
		Activity mActivity = getActivity();
		
		String showText = "";
		if (password == null || password.length() < 1) {
			valid = false;
			showText = mActivity.getString(AppResources.StringIds.emptyPassword);
			ToastHelper.showToast(mActivity,showText);
		} else if(Tools.getTextLength(password) > 18 
				|| Tools.getTextLength(password) < 6){
			valid = false;
			String temp = mActivity.getString(AppResources.StringIds.passwordLengthFormat);
			showText = String.format(temp, 6, 18);
			ToastHelper.showToast(mActivity,showText);
		 } else if (!password
				.matches("^[a-zA-Z0-9_]+$")) {
			valid = false;
			showText = mActivity.getString(AppResources.StringIds.invalidPasswordChars);
			ToastHelper.showToast(mActivity,showText);
		} else
			valid = true;
		
		return valid;
	}
	
	/**
	 * Reads the current title bar info, changes only its title and stores it back, so other title
	 * bar settings are kept.
	 */
	private void setTitle(String title){
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		titleBarInfo.title = title;
		setTitleBarInfo(titleBarInfo);
	}
	
	@Override
	protected void onBeforeClose() {
		// Hides the keyboard tied to primaryInput before the base class closes the page, since
		// every mode shows that field.
		com.lanvotec.util.ViewUtil.hideSoftInput(primaryInput);
		super.onBeforeClose();
	}
	
	@Override
	public int[] getClickableIds() {
		// Lists the submit button as the only clickable id this page reports.
		return new int[]{AppResources.ViewIds.submitButton};
	}

}
