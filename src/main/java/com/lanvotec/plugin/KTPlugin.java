package com.lanvotec.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A plug-in the app ships. PluginRegistry creates one instance of each, calls onCreate once and
 * keeps it under getName; KTPluginExecutor runs its actions by name. An action is a public method
 * (Context, HashMap params, KTPluginExecutor.Callback) named after it.
 */
public abstract class KTPlugin {

	/**
	 * Called once with the application context, before getName is asked for the registration key.
	 */
	public abstract void onCreate(Context context);

	/**
	 * The name the plug-in is registered and called under.
	 */
	public abstract String getName(Context context);

	public abstract String getCategory(Context context);

	public abstract int getPriority(Context context);

	public abstract String getVersion(Context context);

	public abstract Object property(Context context, String key);

	/**
	 * What the app lacks for this plug-in to work (meta-data, activities); empty when integrated.
	 */
	public abstract ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> globalInfo);

	/**
	 * This is not an action: KTPluginExecutor only finds methods taking (Context, HashMap,
	 * Callback).
	 */
	public abstract String localizedName(Context context);
}
