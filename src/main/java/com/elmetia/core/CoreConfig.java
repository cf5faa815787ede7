package com.elmetia.core;

import android.content.Context;

import com.elmetia.api.ApiClient;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.PublishTopicPage;
import com.elmetia.model.AppConfig;
import com.elmetia.model.LoginRequest;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.open.KTRewardItem;
import com.elmetia.open.KTUser;
import com.elmetia.open.LanvotecShouldShowTip;
import com.elmetia.tab.TabPageManager;
import com.elmetia.ui.LoginChecker;
import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK's settings, the saved login, and what the game is told: the logged-in user.
 */
public class CoreConfig {

	/**
	 * Renaming this group or these keys strands the values already saved on devices.
	 */
	private static final String GROUP = "rms_community_login_type";
	private static final String KEY_LOGIN = "rms_community_name_saved_login";
	private static final String KEY_NICKNAME = "rms_community_name_nickname";
	private static final String KEY_TYPE = "rms_community_name_login_type";

	/** The channel the game was distributed through, sent with every request. */
	public static String channelId = "";
	/** Whether the SDK reports its statistics. */
	public static boolean enabled = true;
	/** The host's orientation (Configuration.ORIENTATION_*), which chooses the page background. */
	public static int orientation;
	/** Set to open the add-friends page when the friend list shows next. */
	public static boolean showAddFriendsPage;

	private static CoreConfig instance;
	private static String state = "";

	private KTUser user;
	private final ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();
	private final LanvotecShouldShowTip tip = new LanvotecShouldShowTip();

	/**
	 * Created on first use and kept for the process.
	 */
	public static CoreConfig getInstance() {
		if (instance == null) {
			instance = new CoreConfig();
		}
		return instance;
	}

	/** "state_game" while the game itself owns the login. */
	public static String getState() {
		return state;
	}

	/** Asks the server for the game's base info and keeps it (AppConfig). */
	public static void requestBaseInfo(final Context context, final ResponseListener listener) {
		ApiClient.getInstance().getGameBaseInfo(AppContext.getAppKey(), SysUtils.getVersionName(context), channelId,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseObject response) {
						// Only a success with data is parsed and saved. The listener hears every
						// response, failures too.
						if (response.isSuccess() && response.getJsonData() != null) {
							AppConfig.parseBaseInfo(response.getJsonData().toString());
							AppConfig.saveBaseInfo(context);
						}
						if (listener != null) {
							listener.onResponse(response);
						}
					}
				});
	}

	/** A user has just logged in or registered: the game gets the user. */
	public static void onLoggedIn(Context context) {
		UserModel current = com.elmetia.manager.UserManager.getInstance().getCurrentUser();
		if (current != null) {
			// Without a current user, the game's user stays as it was.
			getInstance().setUser(current.toKTUser());
		}
	}

	/** The user handed to the game; null once logged out. */
	public void setUser(KTUser user) {
		this.user = user;
	}

	public KTUser getUser() {
		return user;
	}

	/** Rewards the user has claimed, kept for the game to grant. */
	public void onRewardsReceived(ArrayList<KTRewardItem> items) {
		// Claims accumulate. getRewards returns this same list, so changes made by the game show
		// here.
		rewards.addAll(items);
	}

	public ArrayList<KTRewardItem> getRewards() {
		return rewards;
	}

	public void setLoginType(String type) {
		PrefUtils.putString(AppContext.getContext(), GROUP, KEY_TYPE, type);
	}

	public void saveNickname(String nickname) {
		PrefUtils.putString(AppContext.getContext(), GROUP, KEY_NICKNAME, nickname);
	}

	public String getSavedUserName() {
		return PrefUtils.getString(AppContext.getContext(), GROUP, KEY_NICKNAME, "");
	}

	/** Keeps how the user logged in (an SNS name, or "emal" for a nickname), to log in again. */
	public void saveLogin(UserModel user, String type) {
		if (user == null) {
			return;
		}
		LoginRequest request = new LoginRequest();
		// way is 0 for "emal" and 1 for any SNS name. Callers must pass exactly that spelling.
		request.way = "emal".equals(type) ? 0 : 1;
		request.userName = user.nickname;
		request.snsType = type;
		// The user's id on the network given by type.
		request.snsUid = user.getSnsId(type);
		PrefUtils.putString(AppContext.getContext(), GROUP, KEY_LOGIN, request.toJson());
	}

	public LoginRequest getSavedLogin() {
		String json = PrefUtils.getString(AppContext.getContext(), GROUP, KEY_LOGIN, "");
		// No saved login gives null, and so does one that cannot be parsed.
		if (json.length() == 0) {
			return null;
		}
		LoginRequest request = new LoginRequest();
		try {
			request.parse(new JSONObject(json), null);
		} catch (JSONException e) {
			return null;
		}
		return request;
	}

	public void loginWithSns(String snsType, String snsUid) {
		// Runs over the host's activity, or over the game's when no host is registered.
		LoginChecker.loginBySnsAccount(ActivityHelper.currentActivity(), snsType, snsUid, null);
	}

	public void loginWithChannel(String channelId, String channelUserId) {
		LoginChecker.loginByChannel(ActivityHelper.currentActivity(), channelId, channelUserId, null);
	}

	public boolean isShowErrorTip() {
		// Always true.
		return true;
	}

	/** The game posts a topic: the composer opens over the SDK's current page. */
	public void publishTopic(int categoryId, String title) {
		// The composer opens from the current tab's page.
		BasePage2 page = TabPageManager.getInstance().getCurrentPage().getPage();
		page.goNextPage(new PublishTopicPage(true, page, categoryId, title, true));
	}

	/** Runs on every notifier broadcast: the tip tells the game whether something is new. */
	public void refresh() {
		// The tip shows while any of the three sources has something new.
		tip.setHasNewActivity(SessionManager.getInstance().hasNewActivity() || CoreMessage.getInstance().hasNews()
				|| CoreState.getInstance().getStatus().shouldShow());
	}

	public LanvotecShouldShowTip getShouldShowTip() {
		return tip;
	}
}
