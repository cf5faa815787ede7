/*
 * Forwards analytics actions (starting and ending a session, logging events, debug logging,
 * setting a channel) to a named plugin through KTPluginExecutor. Each call packs its values into a
 * HashMap keyed by argument name and passes the action as a string. Most actions also have an
 * overload without a plugin name that uses the default plugin name. The only state is that default
 * name.
 */
package com.lanvotec.analytics;

import android.content.Context;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsApi {

	private static String defaultPluginName = "um4kt";

	/**
	 * Consults the registry first, so this returns null when no plugin is registered under that
	 * name. Otherwise it casts the executor's result for "appKey" to String.
	 */
	public static final String getAppKey(Context context, String pluginName) {
		KTPlugin plugin = PluginRegistry.getPlugin(pluginName);
		String appKey = null;
		if (plugin != null) {
			appKey = (String) KTPluginExecutor.execute(context, pluginName, "appKey", null, null);
		}

		return appKey;

	}

	public static final void setRegion(int region) {
	}

	public static final void startSession(Context context, String pluginName, String appKey) {
		HashMap<String, Object> pluginarguments = new HashMap<String, Object>();
		pluginarguments.put("appKey", appKey);
		KTPluginExecutor.execute(context, pluginName, "startSession", pluginarguments, null);

	}

	public static final void startSession(Context context, String appKey) {

		startSession(context, defaultPluginName, appKey);
	}

	public static final void endSession(Context context, String pluginName, String appKey) {
		HashMap<String, Object> pluginarguments = new HashMap<String, Object>();
		pluginarguments.put("appKey", appKey);
		KTPluginExecutor.execute(context, pluginName, "endSession", pluginarguments, null);

	}

	public static final void endSession(Context context, String appKey) {
		endSession(context, defaultPluginName, appKey);

	}
	
	
	/**
	 * The "params" key is set only when params is non-null. The plugin then sees an absent key
	 * rather than a null value.
	 */
	public static final void logEvent(Context context, String pluginName, String appKey, String eventID, Map<String, String> params) {
		HashMap<String, Object> pluginarguments = new HashMap<String, Object>();
		pluginarguments.put("appKey", appKey);
		pluginarguments.put("eventId", eventID);
		if(params != null){
			pluginarguments.put("params", params);
		}
		
		KTPluginExecutor.execute(context, pluginName, "logEvent", pluginarguments, null);

	}
	
	public static final void logEvent(Context context, String appKey, String eventID, Map<String, String> params) {
		logEvent(context, defaultPluginName, appKey, eventID, params);

	}

	public static final void setDebugLogEnabled(Context context, String pluginName, boolean enabled) {
		

		HashMap<String, Object> pluginarguments = new HashMap<String, Object>();
		// The boolean is autoboxed to Boolean, because the argument map holds Objects.
		pluginarguments.put("enabled", enabled);
		KTPluginExecutor.execute(context, pluginName, "setDebugLogEnabled", pluginarguments, null);

	}

	public static final void setDebugLogEnabled(Context context, boolean enabled) {
		setDebugLogEnabled(context,defaultPluginName,enabled);

	}

	public static final void setChannel(Context context, String pluginName, String channel) {
		HashMap<String, Object> pluginarguments = new HashMap<String, Object>();
		pluginarguments.put("channel", channel);
		KTPluginExecutor.execute(context, pluginName, "setChannel", pluginarguments, null);

	}

	public static final void setChannel(Context context, String channel) {
		setChannel(context,defaultPluginName,channel);

	}
}
