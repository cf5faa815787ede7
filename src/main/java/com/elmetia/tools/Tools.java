package com.elmetia.tools;

import android.content.Context;

import com.lanvotec.util.DateUtil;
import com.lanvotec.util.PrefUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.manager.UserManager;
import com.elmetia.model.LoginRequest;
import com.elmetia.model.UserModel;

import java.util.Date;
import java.util.Map;

/**
 * Static helpers. The click time and the badge count are static fields shared by every caller in
 * the process.
 */
public class Tools {

	private static final String DATACACHE_TYPE = "rms_community_datacache_type";

	private static final String FRIEND_REQUEST_COUNT_KEY = "rms_community_datacache_name_friend_request_count";

	private static long lastClickTime;

	private static int badgeCount;

	/**
	 * Time stamp of a list row, from epoch milliseconds.
	 */
	public static String formatTime(Context context, long millis) {
		return DateUtil.formatDateTime(context, new Date(millis));
	}

	/**
	 * Length where a character outside ASCII, such as a Chinese one, counts as two.
	 */
	public static int getTextLength(String text) {
		// Counts UTF-16 chars. "ab中" gives 1 + 1 + 2 = 4, and a character stored as a surrogate
		// pair gives 4.
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}

	/**
	 * Puts the value unless it is null.
	 */
	public static void putValue(Map<String, Object> params, String key, Object value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/**
	 * True when the previous call was less than half a second ago.
	 */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// The first call compares against 0 and is never fast. Every call moves lastClickTime, so
		// taps 400 ms apart stay fast indefinitely.
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	public static int getFriendRequestCount(Context context) {
		// The count is stored as text. A missing value reads as 0, and a non-numeric one makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(PrefUtils.getString(context, DATACACHE_TYPE, FRIEND_REQUEST_COUNT_KEY, "0"));
	}

	public static void setFriendRequestCount(Context context, int count) {
		PrefUtils.putString(context, DATACACHE_TYPE, FRIEND_REQUEST_COUNT_KEY, String.valueOf(count));
	}

	public static void setBadgeCount(Context context, int count) {
		// Kept in memory only, unlike the friend request count, so it is lost when the process
		// ends. The context is not used.
		badgeCount = count;
	}

	/**
	 * The badge text: the count, or "" when there is none.
	 */
	public static String getBadgeValue() {
		// Zero or a negative count gives "".
		return badgeCount > 0 ? String.valueOf(badgeCount) : "";
	}

	/**
	 * The social network of the saved log-in, offered for a one-tap log-in; "" when there is none.
	 */
	public static String getQuickLoginSns() {
		LoginRequest saved = CoreConfig.getInstance().getSavedLogin();
		// Only a saved log-in with way 1 and a network type offers a quick log-in.
		return saved != null && saved.way == 1 && saved.snsType != null ? saved.snsType : "";
	}

	/**
	 * The e-mail account of the logged-in user, or null when there is none.
	 */
	public static String getLoginAccount() {
		UserModel user = UserManager.getInstance().getCurrentUser();
		// An empty e-mail is treated as no account.
		return user != null && user.email != null && user.email.length() > 0 ? user.email : null;
	}

	/**
	 * The brand text shown beside the log-in screens' logo: the application meta-data
	 * elmetia.brand_text, or "".
	 */
	public static String getBrandText() {
		return AppContext.getMetaData("elmetia.brand_text");
	}
}
