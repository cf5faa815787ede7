/*
 * Connects the Facebook SDK to the plugin SNS interface: it handles authorization, sharing,
 * profile and friend lookups, and the plugin's metadata and resources. Authorization and sharing
 * start KTFacebookActivity with a "param.type" extra. They store the caller's callback in public
 * static fields (sAuthCallback, sShareCallback) instead of waiting for a result here. Profile and
 * friend requests load the saved account and rebuild an active Session from its stored token, then
 * run asynchronous Graph requests. If there is no saved token, they run the auth flow first.
 * onCreate must run before the other methods, because it initializes FacebookResourceIds and
 * caches the integration check.
 */
package com.lanvotec.plugin.sns.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.KTPluginExecutor.Callback;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.facebook.resource.FacebookResourceIds;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KTPluginFacebook extends KTPluginSnsBase {

	private static final String	TAG					= "KTPluginFacebook";
	private static final List<String> permissions = Arrays.asList("public_profile, user_friends, email");
	
	private boolean	initialized	= false;

	/**
	 * Share-flow callback: postStatus sets it just before launching the share activity, and
	 * nothing in this class reads it back.
	 */
	public static Callback sShareCallback;
	/**
	 * Auth-flow callback: doAuthorize overwrites it on every call, so only the most recent pending
	 * request is remembered.
	 */
	public static Callback sAuthCallback;
	/**
	 * Integration errors computed once in onCreate with no callback; integrationError returns this
	 * list, which stays null until onCreate has run.
	 */
	private ArrayList<KTPluginError>	integrationErrors;

	private static final String[] requiredActivities;
	static {
		// Activity class names that checkIntegration verifies through SysUtils.checkActivity; all
		// missing names together produce a single error.
		requiredActivities = new String[] {
			"com.lanvotec.plugin.sns.facebook.KTFacebookActivity",
			"com.facebook.LoginActivity"
			};
	}
	
	private static final String[] requiredMetaData;
	static {
		// Meta-data keys that must resolve to a non-empty value, otherwise checkIntegration
		// records an error.
		requiredMetaData = new String[] {
			"com.facebook.sdk.ApplicationId"};
	}
	
	@Override
	public void clearAuthorization(final Context context, HashMap params,
			Callback callback) {
		System.out.println("===========****************");
		KTSNSAccount ktAccount = KTSNSUtils.loadAccount(context, getName(context));
		// The SDK session is closed only when the saved account has a non-empty user id, which
		// fetchUserInfo writes after a successful profile request; the saved account is cleared
		// either way.
		if(ktAccount != null && !TextUtils.isEmpty(ktAccount.getUserId())){
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		}
		//清除保存的账户信息
		KTSNSUtils.clearAuthorization(context, getName(context));	
		
		if (callback != null) {
			callback.onExecutionSuccess(null);
		}
		
	}

	@Override
	public KTSNSAccount account(final Context context, HashMap params,
			Callback callback) {
		// Returns whatever KTSNSUtils has saved under this plugin's name, which may be null before
		// any login.
		return KTSNSUtils.loadAccount(context, getName(context));
	}

	@Override
	public boolean authorize(final Context context, HashMap params,
			Callback callback) {
		KTLog.d(TAG, "authorize....");
		
		// A false availability check has already reported its reason through the callback, except
		// when the callback is null.
		if (!checkAvailability(context, params, callback)) {
			return false;
		}
		// doAuthorize always returns true, so true here only means the auth activity was started,
		// not that login succeeded.
		return doAuthorize(context, callback);
	}

	/**
	 * Set to true once a profile response carries a user; nothing in this class resets it.
	 */
	private boolean mUserInfoReceived = false;

	@Override
	public void requestUserInfo(final Context context, HashMap params,
			final Callback callback) {
		KTLog.d(TAG, "requestUserInfo...");

		if (!checkAvailability(context, params, callback)) {
			return;
		}

		KTSNSAccount account = KTSNSUtils.loadAccount(context, getName(context));
		
		// A saved token is reused directly; otherwise the auth flow runs first and the profile is
		// fetched from its result.
		if (account != null && account.getAccessToken() != null) {
			Session session = openSession(context, account);
			
			fetchUserInfo(context, session, callback);
		} else {
			KTLog.d(TAG, "user login no ever!\n requestUserInfo: account || account.getAccessToken() null!");
			
			sAuthCallback = null;
            // doAuthorize stores this wrapper in sAuthCallback; its success value is cast to
            // KTSNSAccount, so whatever completes the auth flow must pass the new account.
            doAuthorize(context, new Callback() {
            	@Override
            	public void onExecutionSuccess(Object result) {
            		
            		KTSNSAccount account = (KTSNSAccount) result;
            		Session session = openSession(context, account);
            		
            		fetchUserInfo(context, session, callback);
            	}

            	@Override
            	public void onExecutionFailure(KTPluginError error) {
                    if (callback != null) {
                        callback.onExecutionFailure(error);
                    }
	            }
			});
            		
		}

	}
	
	@Override
	public void requestFriends(final Context context, HashMap params,
			final Callback callback) {
		KTLog.d(TAG, "======requestFriends...11");

		if (!checkAvailability(context, params, callback)) {
			return;
		}
		
		KTSNSAccount account = KTSNSUtils.loadAccount(context, getName(context));
		
		// Same pattern as requestUserInfo: use the saved token if present, otherwise authorize and
		// then fetch friends with the returned account.
		if (account != null && account.getAccessToken() != null) {
			KTLog.d(TAG, "======requestFriends...333");
			Session session = openSession(context, account);
			
			fetchFriends(context, session, callback);
		} else {
			KTLog.e(TAG, "user login no ever!\n requestFriends: account || account.getAccessToken() null!");
			
			sAuthCallback = null;
            doAuthorize(context, new Callback() {
            	@Override
            	public void onExecutionSuccess(Object result) {
            	
            		KTSNSAccount account = (KTSNSAccount) result;
            		KTLog.d(TAG, "======requestFriends...22");
            		Session session = openSession(context, account);
            		
            		fetchFriends(context, session, callback);
            	}

            	@Override
            	public void onExecutionFailure(KTPluginError error) {
                    callback.onExecutionFailure(error);
	            }
			});
            		
		}

	}
	
	@Override
	public String localizedName(final Context context, HashMap params,
			final Callback callback) {
		return context.getString(FacebookResourceIds.string.localizedName);
	}

	@Override
	public Drawable localizedIcon(final Context context, HashMap params,
			final Callback callback) {
		if (context != null) {
			// With null params the icon is always returned; with params, it is returned only when
			// target is empty or equals the plugin name and size is "medium". For example,
			// {size:"small"} yields null.
			if(params == null){
				return context.getResources().getDrawable(FacebookResourceIds.drawable.icon);
			}else{
				String size = (String) params.get("size");
				String target = (String) params.get("target");
				
				boolean matchTarget = false;
				if (TextUtils.isEmpty(target) || target.equals(getName(context))) {
					matchTarget = true;
				}
	
				if (matchTarget) {
					if ("medium".equals(size)) {
						return context.getResources().getDrawable(FacebookResourceIds.drawable.icon);
					}
				} 
			}
		}

		return null;
	}

	@Override
	public String region(final Context context, HashMap params,
			final Callback callback) {
		return context.getString(FacebookResourceIds.string.region);
	}

	@Override
	public String[] shareableTargets(final Context context, HashMap params,
			final Callback callback) {
		return context.getResources().getStringArray(FacebookResourceIds.array.shareableTargets);
	}

	@Override
	public boolean postStatus(final Context context, HashMap params,
			Callback callback) {
		KTLog.d(TAG, "postStatus....");

		// params must be non-null here, because its values are read right after the availability
		// check.
		if (!checkAvailability(context, params, callback)) {
			return false;
		}
		// The callback is kept in the static field rather than passed to doShare, which does not
		// forward it.
		sShareCallback = callback;
		
		Bundle param = new Bundle();
		// Caller keys are remapped for the share activity: title→param.name,
		// content→content.description, url→content.link, image→content.picture.
		param.putString("param.name", (String) params.get("title"));
		param.putString("content.description", (String) params.get("content"));
		param.putString("content.link", (String) params.get("url"));
		param.putString("content.picture", (String) params.get("image"));
		
		doShare(context, param, callback);
		
		return true;
	}

	@Override
	public boolean checkAvailability(final Context context, HashMap params,
			Callback callback) {
		// Checks run in order: integration, installed app, network. checkIntegration reports its
		// own error through the callback, so only the first failure is reported.
		ArrayList<KTPluginError> errors = checkIntegration(context, callback);
		if(!errors.isEmpty()){
			return false;
		}
		
		// The install and network checks apply only when a callback is given; with a null
		// callback, only integration errors make this return false.
		if (!isFacebookInstalled(context) && callback != null) {
			String description = context.getString(FacebookResourceIds.string.appNotInstalledDescription);
			String failureReason = context.getString(FacebookResourceIds.string.appNotInstalledReason);
			String recoverySuggestion = context.getString(FacebookResourceIds.string.appNotInstalledSuggestion);
			KTPluginError error = new KTPluginError(
					11001,
					description, failureReason, recoverySuggestion, context);
			callback.onExecutionFailure(error);
			return false;
		}
		
		if (!SysUtils.isNetworkAvailable(context) && callback != null) {
			String description = context.getString(FacebookResourceIds.string.networkErrorDescription);
			String failureReason = context.getString(FacebookResourceIds.string.networkErrorReason);
			String recoverySuggestion = context.getString(FacebookResourceIds.string.networkErrorSuggestion);
			KTPluginError error = new KTPluginError(
					11009,
					description, failureReason, recoverySuggestion, context);
			// Unlike the install failure above, the network failure is delivered through
			// KTPluginExecutor.dispatchExecutionFailure instead of calling the callback directly.
			KTPluginExecutor.dispatchExecutionFailure(callback, error);
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Context context) {
		
		// Must precede checkIntegration, which reads string ids from FacebookResourceIds.
		FacebookResourceIds.init(context);

		integrationErrors = checkIntegration(context, null);
	}

	@Override
	public String getName(Context context) {
		return context.getString(FacebookResourceIds.string.pluginName);
	}

	@Override
	public String getCategory(Context context) {
		return context.getString(FacebookResourceIds.string.category);
	}

	@Override
	public int getPriority(Context context) {
		return context.getResources().getInteger(FacebookResourceIds.integer.priority);
	}

	@Override
	public String getVersion(Context context) {
		return context.getString(FacebookResourceIds.string.version);
	}

	@Override
	public Object property(Context context, String key) {
		// The property map is built lazily on the first call. It holds only region, image.type and
		// image.path.type; any other key returns null.
		if(properties == null){
			properties = new HashMap<String, Object>();
			properties.put("region", region(context, null, null));
			properties.put("image.type", context.getString(FacebookResourceIds.string.imageType));
			properties.put("image.path.type", context.getString(FacebookResourceIds.string.imagePathType));
		}
		return properties.get(key);
	}

	private HashMap<String, Object>	properties;

	private void saveAccount(Context context, KTSNSAccount account) {
		KTSNSUtils.saveAccount(context, account, getName(context));
	}

	@Override
	public ArrayList<KTPluginError> integrationError(final Context context, HashMap<String, Object> globalInfo) {
		return integrationErrors;
	}

	private boolean doAuthorize(final Context context, Callback callback) {
		// Only prints a stack trace to the log; nothing is thrown.
		new Exception("=====enter doAuthorize").printStackTrace();
		
		Intent intent = new Intent(context, KTFacebookActivity.class);
		intent.putExtra("param.type", "type.auth");
		// The callback is stored before the activity starts, so it is in place before the activity
		// can finish.
		sAuthCallback = callback;
		context.startActivity(intent);
        return true;
	}
	
	
	/**
	 * Reads the same resource as getName, but is static so it can be called without a plugin
	 * instance.
	 */
	static String getDisplayName(Context context){
		return context.getString(FacebookResourceIds.string.pluginName);
	}
	
	@Override
	public String localizedName(Context context) {
		return localizedName(context, null, null);
	}

	private Session openSession(final Context context, KTSNSAccount account){
		
		System.out.println("=========enter getSession");		
		
		// Builds an AccessToken from the stored token string alone, passing null for the other
		// arguments, and makes it the SDK's active session. clearAuthorization later finds this
		// session through getActiveSession.
		AccessToken accesstoken = AccessToken.createFromExistingAccessToken(account.getAccessToken(), null, null, null, null);
		return Session.openActiveSessionWithAccessToken(context, accesstoken, null);

	}
	
	/**
	 * Sends an asynchronous "me" request. On success, it writes the user id into the saved account
	 * and passes a KTSNSUser to the callback; if no user is returned, it reports error 11002.
	 */
	private boolean fetchUserInfo(final Context context, Session session, final Callback callback){

		KTLog.d(TAG, "doRequestUserInfo...");
		
		Request.newMeRequest(session, new Request.GraphUserCallback() {  
			
			// callback after Graph API response with user object  
			@Override  
			public void onCompleted(GraphUser user, Response response) {  
				KTLog.d(TAG, "doRequestUserInfo onCompleted...");
				
				if (user != null) {  
					KTLog.d(TAG, "doRequestUserInfo set user...");
					
                	// The account is reloaded inside the response so the saved copy gains the user
                	// id, which clearAuthorization later checks.
                	KTSNSAccount account = KTSNSUtils.loadAccount(context, getName(context));
					account.setUserId(user.getId());
					saveAccount(context, account);
					
                	KTSNSUser ktUser = new KTSNSUser();
                	ktUser.setUserId(user.getId());
					ktUser.setNickname(user.getName());
					ktUser.setScreenName(user.getUsername());
					ktUser.setSnsType(getName(context));
					// The avatar address is the Graph picture path with the user id inserted; no
					// request is made for it here.
					ktUser.setAvatarUrl(String.format("http://graph.facebook.com/%1$s/picture", user.getId()));
					
                	if (callback != null) {
                		callback.onExecutionSuccess(ktUser);
                	}
                	KTLog.d(TAG, "user name:\u3000" + user.getName() + user.getId());
					
					mUserInfoReceived = true;
				} else {  
					String description = "";
					String failureReason = context.getString(FacebookResourceIds.string.userInfoFailedReason);
					String recoverySuggestion = "";
					KTPluginError error = new KTPluginError(
							11002,
							description, failureReason, recoverySuggestion, context);
					if (callback != null) {
						callback.onExecutionFailure(error);
					}
				}  
			}  
		}).executeAsync();  


		// The request above is asynchronous, so this returns the flag's value from before this
		// response arrives, i.e. whether an earlier call already received a user.
		return mUserInfoReceived;
	}
	
	/**
	 * Requests /me/invitable_friends and turns each entry of the response's "data" array into a
	 * KTSNSUser. The callback gets the full list, or one 11006 error for a missing body or bad
	 * JSON.
	 */
	private void fetchFriends(final Context context, Session session, final Callback callback){
		System.out.println("=====enter getFacebookFreinds, session = " + session);
		System.out.println("=====session = " + Session.getActiveSession());
		
		KTLog.d(TAG, "getFacebookFriends...");
		
		if (session != null) {
			System.out.println("=====enter Request 111");
			new Request(session, "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback() {

				public void onCompleted(Response response) {
					System.out.println("=====enter Request, response = " + response);
					ArrayList<KTSNSUser> ktUsers = new ArrayList<KTSNSUser>();
					try {
						// A null response or raw body is reported as 11006 with the description
						// "request data null".
						if (response != null && response.getRawResponse() != null) {
							JSONObject obj;
							obj = new JSONObject(response.getRawResponse());

							if (obj != null){
								// getJSONArray throws if "data" is absent, which lands in the
								// JSONException branch below; an empty array yields an empty
								// success list.
								JSONArray data = obj.getJSONArray("data");
								for(int i= 0; i< data.length(); i++){
									JSONObject item = (JSONObject) data.get(i);
									ktUsers.add(parseUser(item, context));
								}
							}else {
								String description = "request data null";
								String failureReason = "";
								String recoverySuggestion = "";
								KTPluginError error = new KTPluginError(
										11006,
										description, failureReason, recoverySuggestion, context);
								KTLog.e(TAG, "facebook error for getFacebookFriends, reason is : " + response);
								callback.onExecutionFailure(error);
								return;
							}
						} else {
							String description = "request data null";
							String failureReason = "";
							String recoverySuggestion = "";
							KTPluginError error = new KTPluginError(
									11006,
									description, failureReason, recoverySuggestion, context);
							KTLog.e(TAG, "facebook error for getFacebookFriends, reason is : " + response);
							callback.onExecutionFailure(error);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						KTLog.e(TAG, "JSONException: " + e);
						String description = "JSONException: " + e;
						String failureReason = "" + e.getMessage();
						String recoverySuggestion = "";
						KTPluginError error = new KTPluginError(
								11006,
								description, failureReason, recoverySuggestion, context);
						callback.onExecutionFailure(error);
						return;
					}
					callback.onExecutionSuccess(ktUsers);
				}
			}).executeAsync();
		}else {
			KTLog.e(TAG, "session is null");
		}
	}
	
	/**
	 * id and name use optString, which yields an empty string when absent. The name fills both
	 * screen name and nickname.
	 */
	private KTSNSUser parseUser(JSONObject obj, Context context) throws JSONException {
		KTSNSUser snsUser = new KTSNSUser();
		if (obj != null) {
			snsUser.setSnsType(getName(context));
			snsUser.setUserId(obj.optString("id"));
			snsUser.setScreenName(obj.optString("name"));
			snsUser.setNickname(obj.optString("name"));
			// The picture.data.url chain uses strict getters, so an entry without it throws
			// JSONException and fails the whole friends request.
			snsUser.setAvatarUrl(obj.getJSONObject("picture").getJSONObject("data").getString("url"));
		} else {
			KTLog.e(TAG, "jsonObj2KTSNSUser: fb JSONObject null!");
		}

		return snsUser;
	}
	
	/**
	 * Returns a boolean indicating whether the Facebook native app is installed
	 * on the user's device.
	 */
	public static boolean isFacebookInstalled(Context context) {
		final String[] facebookApps = new String[] { 
		"com.facebook.android",
		"com.facebook.katana"
		};

		// The check asks the package manager for activities that accept a text/plain intent, then
		// matches their package names by prefix. A listed app is detected only if it exposes such
		// an activity.
		Intent intent = new Intent();
		intent.setType("text/plain");
		List<ResolveInfo> activities = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// Outer loop over the known package prefixes; the first match returns true.
		for (int i = 0; i < facebookApps.length; i++) {
			for (ResolveInfo info : activities) {
				String packageName = info.activityInfo.packageName;
				if (packageName != null)
					if (packageName.startsWith(facebookApps[i]))
						return true;
			}
		}

		return false;
	}
	
	/**
	 * The callback argument is not used; the caller's Bundle travels under "param.content" and the
	 * result goes through sShareCallback.
	 */
	private void doShare(final Context context, Bundle params, Callback callback) {
		Intent intent = new Intent(context, KTFacebookActivity.class);
		intent.putExtra("param.type", "type.share");
		intent.putExtra("param.content", params);
		context.startActivity(intent);
	}

	/**
	 * Collects integration errors, each with code 11002: one for missing meta-data and one for
	 * missing activities.
	 */
	private ArrayList<KTPluginError> checkIntegration(Context context, Callback callback) {

		ArrayList<KTPluginError> errors = new ArrayList<KTPluginError>();
		String missingMetaData = "";
		String description;
		String failureReason;
		String recoverySuggestion;
		KTPluginError error;
		
		for (String metaDataName : requiredMetaData) {
			String result = SysUtils.getMetaData(context, metaDataName);
			if (TextUtils.isEmpty(result)) {
				missingMetaData += metaDataName + "\n";
			}
		}
		if (!TextUtils.isEmpty(missingMetaData)) {
			description = context.getString(FacebookResourceIds.string.missingMetaDataDescription);
			failureReason = context.getString(FacebookResourceIds.string.missingMetaDataReason);
			recoverySuggestion = context.getString(FacebookResourceIds.string.missingMetaDataSuggestion);
			error = new KTPluginError(11002, description, failureReason, recoverySuggestion, context);
			errors.add(error);
			// With a callback, a meta-data error is reported and returned at once without checking
			// activities. Without one, both checks run; for example, missing meta-data plus one
			// missing activity gives a two-error list.
			if (callback != null) {
				callback.onExecutionFailure(error);
				return errors;
			}
		}

		String missingActivities = "";
		for (String activity : requiredActivities) {
			if (!SysUtils.checkActivity(context, activity)) {
				missingActivities += activity + "\n";
			}
		}

		if (!TextUtils.isEmpty(missingActivities)) {
			description = context.getString(FacebookResourceIds.string.missingActivityDescription);
			failureReason = context.getString(FacebookResourceIds.string.missingActivityReason);
			recoverySuggestion = context.getString(FacebookResourceIds.string.missingActivitySuggestion);
			error = new KTPluginError(11002, description, failureReason, recoverySuggestion, context);
			errors.add(error);
			// The activity error is reported through the callback only when one was given; the
			// list is returned either way.
			if (callback != null) {
				callback.onExecutionFailure(error);
			}
		}
		return errors;
	}

}
