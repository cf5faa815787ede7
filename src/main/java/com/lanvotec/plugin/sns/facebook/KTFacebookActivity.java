/*
 * Runs one Facebook operation chosen by the param.type extra and reports its outcome through
 * static callbacks held by KTPluginFacebook. For type.auth it opens a session, fetches the
 * signed-in user with a Graph me request, saves a KTSNSAccount via KTSNSUtils and calls
 * sAuthCallback. Any other type builds a share dialog from the param.content bundle, and
 * onActivityResult later reports that dialog's result to sShareCallback. Failures use code 11006
 * and cancellation 11005, and the activity finishes after reporting. The UiLifecycleHelper exists
 * only on the share path, so each lifecycle override checks it for null before forwarding to it.
 */
package com.lanvotec.plugin.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.facebook.resource.FacebookResourceIds;
import com.lanvotec.util.KTLog;

public class KTFacebookActivity extends Activity {
	
	public static final String TAG = "KTFacebookActivity";
	private String type;
	private UiLifecycleHelper uiHelper;
	
	public static final String COMPLETION_GESTURE_CANCEL = "cancel";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// A missing type, or any value other than type.auth, takes the share branch below.
		type = intent.getStringExtra("param.type");
				
		if ("type.auth".equalsIgnoreCase(type)) {
			//登录
			KTLog.d(TAG, "doAuthorize openActiveSession...");
			// The callback can fire several times as the session changes state; an opened session
			// is acted on, and a closed one with an exception (cancelled or failed) reports 11005.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state,
						Exception exception) {
					System.out.println("=====enter onCreate in KTFacebookActivity, session = " + session);
					KTLog.d(TAG, "session call back111 SessionState: " +  state.name());
					
					if (session.isOpened()) {
						// The token is captured here because the Graph request completes later in
						// a separate callback, and that is where it is stored into the account.
						final String accessToken = session.getAccessToken();
						final Context context = KTFacebookActivity.this;
						if (!TextUtils.isEmpty(accessToken)) {
							// executeAsync returns at once; the account is built only in
							// onCompleted, and a null user there means the request returned no
							// profile.
							Request.newMeRequest(session, new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user, Response response) {
									KTLog.d(TAG, "doRequestUserInfo onCompleted...");
									
									if (null != user) {
										//保存账户
										KTSNSAccount account = new KTSNSAccount();
										account.setAccessToken(accessToken);
										// The display name serves both as the account's snsId and
										// as the key that KTSNSUtils saves the account under.
										String snsId = KTPluginFacebook.getDisplayName(context);
										account.setSnsId(snsId);
										account.setUserId(user.getId());
										// These token fields get no value from the Facebook login,
										// so they are set to empty strings.
										account.setAccessTokenSecret("");
										account.setRefreshToken("");
										account.setTokenExitTime("");
										KTSNSUtils.saveAccount(context, account, snsId);
										
										if (null != KTPluginFacebook.sAuthCallback) {
											// The callback is cleared right after use, so a later
											// state change of the same session cannot report a
											// second result.
											KTPluginFacebook.sAuthCallback.onExecutionSuccess(account);
											KTPluginFacebook.sAuthCallback = null;
										}
										KTFacebookActivity.this.finish();
									} else {
										KTLog.e(TAG, "user null");
										if (null != KTPluginFacebook.sAuthCallback) {
											String description = "";
											String failureReason = context.getString(FacebookResourceIds.StringIds.userInfoMissing);
											String recoverySuggestion = "";
											// 11006 marks a failed login; the reason text is read
											// from the host app's strings through
											// FacebookResourceIds.
											KTPluginError error = new KTPluginError(11006, description, failureReason, recoverySuggestion, context);
											KTPluginFacebook.sAuthCallback.onExecutionFailure(error);
											KTPluginFacebook.sAuthCallback = null;
											KTFacebookActivity.this.finish();
										}
									}
								}
							}).executeAsync();
						} else {
							KTLog.e(TAG, "AccessToken null");
							if (null != KTPluginFacebook.sAuthCallback) {
								String description = "";
								String failureReason = context.getString(FacebookResourceIds.StringIds.accessTokenMissing);
								String recoverySuggestion = "";
								KTPluginError error = new KTPluginError(11006, description, failureReason, recoverySuggestion, context);
								KTPluginFacebook.sAuthCallback.onExecutionFailure(error);
								KTPluginFacebook.sAuthCallback = null;
								KTFacebookActivity.this.finish();
							}
						}
					} else if (exception != null) {
						if (null != KTPluginFacebook.sAuthCallback) {
							KTPluginFacebook.sAuthCallback.onExecutionFailure(new KTPluginError(11005, "", "", "", KTFacebookActivity.this));
							KTPluginFacebook.sAuthCallback = null;
						}
						KTFacebookActivity.this.finish();
					}

				}
			});
		} else {
			//分享
			Bundle params = intent.getBundleExtra("param.content");
			KTLog.d(
					TAG, "onCreate.startShare...get params: \n" +
					 "link: " + params.getString("content.link") + "\n" +
					 "name: " + params.getString("param.name") + "\n" +
					 "description: " + params.getString("content.description") + "\n" +
					 "picture: " + params.getString("content.picture"));
			
		    uiHelper = new UiLifecycleHelper(this, null);
		    uiHelper.onCreate(savedInstanceState);

		    // The link, name, description and picture come from the same bundle keys logged above;
		    // a key that is absent gives a null field.
		    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
		        .setLink(params.getString("content.link"))
		        .setName(params.getString("param.name"))
		        .setDescription(params.getString("content.description"))
		        .setPicture(params.getString("content.picture"))
		        .setRequestCode(64207)
		        .build();
		    
		    // present() opens the dialog; tracking its pending call lets uiHelper recognise the
		    // result in onActivityResult.
		    uiHelper.trackPendingDialogCall(shareDialog.present());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("=====enter onActivityResult 111 in KTFacebookActivity");
		if ("type.auth".equalsIgnoreCase(type)) {
			System.out.println("=====enter onActivityResult 222 in KTFacebookActivity");
			// Handing the result to the active session advances its state, which fires the
			// StatusCallback registered in onCreate.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} else if ("type.share".equalsIgnoreCase(type)) {
			//分享
			if (null != uiHelper) {
				uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				    @Override
				    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				    	// An error becomes 11006, with the exception text as the reason, or a
				    	// fixed message when no exception is given.
				    	KTPluginError ktError;
				    	if (null != error) {
				    		KTLog.e(TAG, String.format("Error: %s", error.toString()));
				    		ktError = new KTPluginError(11006, "", error.toString(), "", KTFacebookActivity.this);
				    	} else {
				    		ktError = new KTPluginError(11006, "", "facebookdialog callback error", "", KTFacebookActivity.this);
				    	}
				    	KTPluginFacebook.sShareCallback.onExecutionFailure(ktError);
				    	KTFacebookActivity.this.finish();
				    }
				    
				    @Override
				    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				    	KTLog.d(TAG, "Success conte" + data);
				    	
				    	// Concatenating with an empty string turns a missing gesture extra into
				    	// the text null. Only an explicit cancel gesture is treated as
				    	// cancellation, and anything else counts as success.
				    	String completionGesture = "" + data.get("com.facebook.platform.extra.COMPLETION_GESTURE");
				    	
				    	if (COMPLETION_GESTURE_CANCEL.equalsIgnoreCase(completionGesture)) {
				    		//取消
				    		KTPluginFacebook.sShareCallback.onExecutionFailure(new KTPluginError(11005, "", "", "", KTFacebookActivity.this));
				    	} else {
				    		// On success, the platform call ID string from the result bundle is
				    		// passed to the share callback.
				    		KTPluginFacebook.sShareCallback.onExecutionSuccess(data.getString("com.facebook.platform.protocol.CALL_ID"));
				    	}
				    	
				    	KTFacebookActivity.this.finish();
				    }
				});
			} else {
				KTLog.e(TAG, "uiHelper null!");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != uiHelper) {
			uiHelper.onResume();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Leaving with Back reports cancellation, 11005, through KTPluginExecutor to whichever
		// callbacks are still set.
		if (null != KTPluginFacebook.sShareCallback) {
			KTPluginExecutor.dispatchExecutionFailure(KTPluginFacebook.sShareCallback, new KTPluginError(11005, "", "", "", this));
		}
		if (null != KTPluginFacebook.sAuthCallback) {
			KTPluginExecutor.dispatchExecutionFailure(KTPluginFacebook.sAuthCallback, new KTPluginError(11005, "", "", "", this));
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (null != uiHelper) {
	    	uiHelper.onSaveInstanceState(outState);
	    }
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    if (null != uiHelper) {
	    	uiHelper.onPause();
	    }
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (null != uiHelper) {
	    	uiHelper.onDestroy();
	    }
	}
}
