package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor.Callback;

import java.util.HashMap;

/**
 * A social-network plug-in: the actions KTSNS and the pages run through KTPluginExecutor.
 */
public abstract class KTPluginSnsBase extends KTPlugin {

	/**
	 * Each action here must stay public with exactly (Context, HashMap, Callback) parameters.
	 * Otherwise KTPluginExecutor reports 11004 and pluginsWithActionSupported leaves the plug-in
	 * out. Params and callback may be null.
	 */
	public abstract void clearAuthorization(Context context, HashMap params, Callback callback);

	/**
	 * The signed-in account, or null.
	 */
	public abstract KTSNSAccount account(Context context, HashMap params, Callback callback);

	/**
	 * Signs in; the KTSNSAccount goes to the callback.
	 */
	public abstract boolean authorize(Context context, HashMap params, Callback callback);

	/**
	 * The signed-in user's KTSNSUser goes to the callback.
	 */
	public abstract void requestUserInfo(Context context, HashMap params, Callback callback);

	/**
	 * An ArrayList of KTSNSUser goes to the callback.
	 */
	public abstract void requestFriends(Context context, HashMap params, Callback callback);

	/**
	 * This is the action "localizedName"; its return value reaches the caller through
	 * KTPluginExecutor.execute.
	 */
	public abstract String localizedName(Context context, HashMap params, Callback callback);

	/**
	 * params "size" and "target".
	 */
	public abstract Drawable localizedIcon(Context context, HashMap params, Callback callback);

	/**
	 * "China" or "International".
	 */
	public abstract String region(Context context, HashMap params, Callback callback);

	public abstract String[] shareableTargets(Context context, HashMap params, Callback callback);

	/**
	 * params "title", "content", "url", "image".
	 */
	public abstract boolean postStatus(Context context, HashMap params, Callback callback);

	public abstract boolean checkAvailability(Context context, HashMap params, Callback callback);
}
