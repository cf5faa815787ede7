/*
 * Gives static entry points to the social-network plug-ins. Each method passes an action name,
 * with snsType as the plug-in name, to KTPluginExecutor, which finds the matching public method by
 * reflection. Methods without a callback use the action's return value directly. With a callback,
 * results and errors arrive later on the main thread. Every method reaches the registry, so the
 * first call of any of them loads the plug-ins.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.KTPluginExecutor.Callback;
import com.lanvotec.plugin.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The social-network plug-ins, each called by its snsType (the plug-in name), through
 * KTPluginExecutor.
 */
public class KTSNS {

	/**
	 * The signed-in account of snsType, or null.
	 */
	public static KTSNSAccount account(Context context, String snsType) {
		// With no callback, a missing plug-in or action returns null and no error is reported, so
		// null here covers both signed out and not available.
		return (KTSNSAccount) KTPluginExecutor.execute(context, snsType, "account", null, null);
	}

	public static void authorize(Context context, String snsType, Callback callback) {
		// The action's boolean return is dropped, so the account reaches the caller only through
		// callback.
		KTPluginExecutor.execute(context, snsType, "authorize", null, callback);
	}

	public static void requestUserInfo(Context context, String snsType, Callback callback) {
		KTPluginExecutor.execute(context, snsType, "requestUserInfo", null, callback);
	}

	public static Drawable localizedIcon(Context context, String snsType, String size, String target) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("size", size);
		params.put("target", target);
		// The cast assumes the action returns a Drawable. It is null when the plug-in or action is
		// not there.
		return (Drawable) KTPluginExecutor.execute(context, snsType, "localizedIcon", params, null);
	}

	public static String localizedName(Context context, String snsType, Callback callback) {
		return (String) KTPluginExecutor.execute(context, snsType, "localizedName", null, callback);
	}

	/**
	 * Signs out of every social network.
	 */
	public static void logoutAll(Context context) {
		for (KTPlugin plugin : PluginRegistry.getPlugins(context)) {
			if (plugin instanceof KTPluginSnsBase) {
				// Only plug-ins derived from KTPluginSnsBase are signed out. Each is called under
				// its registered name with no callback, so failures pass silently.
				KTPluginExecutor.execute(context, plugin.getName(context), "clearAuthorization", null, null);
			}
		}
	}

	public static ArrayList<KTPlugin> pluginsWithActionSupported(Context context, String action, String region) {
		return pluginsWithActionSupported(context, action, region, false);
	}

	/**
	 * The social-network plug-ins of region that have action; with integratedOnly, only those the
	 * app is fully set up for.
	 */
	public static ArrayList<KTPlugin> pluginsWithActionSupported(Context context, String action, String region,
			boolean integratedOnly) {
		ArrayList<KTPlugin> supported = new ArrayList<KTPlugin>();
		for (KTPlugin plugin : PluginRegistry.getPlugins(context)) {
			// The instanceof test comes first, so the cast is never tried on other plug-ins, and
			// region must not be null. Because && binds tighter than ||, integrationError runs
			// only when integratedOnly is set.
			if (!(plugin instanceof KTPluginSnsBase)
					|| !region.equals(((KTPluginSnsBase) plugin).region(context, null, null))
					|| integratedOnly && !plugin.integrationError(context, null).isEmpty()) {
				continue;
			}
			try {
				// This is the same signature the executor looks up, so each plug-in returned here
				// can run action. getMethod also sees inherited public methods, so an action
				// declared in KTPluginSnsBase passes for every plug-in derived from it.
				plugin.getClass().getMethod(action, Context.class, HashMap.class, Callback.class);
				supported.add(plugin);
			} catch (NoSuchMethodException e) {
				// the plug-in lacks the action
			}
		}
		return supported;
	}
}
