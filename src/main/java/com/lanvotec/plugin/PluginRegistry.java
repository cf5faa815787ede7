package com.lanvotec.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Finds and holds the plug-ins the app ships: the class names listed, comma separated, in the
 * &lt;application&gt; meta-data "lanvotec.plugins". Each is created once, with onCreate called, and
 * kept under its getName.
 */
public class PluginRegistry {

	private static final String TAG = "PluginRegistry";

	private static LinkedHashMap<String, KTPlugin> plugins;

	/**
	 * Loads the plug-ins on the first call; later calls return the same ones.
	 */
	public static synchronized ArrayList<KTPlugin> getPlugins(Context context) {
		// Only the first call's context is used; later contexts are ignored.
		if (plugins == null) {
			plugins = new LinkedHashMap<String, KTPlugin>();
			String names = SysUtils.getMetaData(context, "lanvotec.plugins");
			// Missing or empty meta-data gives no plug-ins. Names are trimmed, so "a.B, c.D"
			// works.
			for (String name : TextUtils.isEmpty(names) ? new String[0] : names.split(",")) {
				try {
					KTPlugin plugin = (KTPlugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
					plugin.onCreate(context.getApplicationContext());
					// A later plug-in with the same name replaces the earlier one but keeps its
					// position in load order.
					plugins.put(plugin.getName(context), plugin);
				} catch (ReflectiveOperationException e) {
					// A class that fails to load is skipped; the rest still load.
					KTLog.e(TAG, "plugin not loaded: " + name, e);
				}
			}
		}
		// A copy, so callers may change the list.
		return new ArrayList<KTPlugin>(plugins.values());
	}

	/**
	 * The plug-in registered under name, or null (also before the plug-ins are loaded).
	 */
	public static synchronized KTPlugin getPlugin(String name) {
		return plugins == null ? null : plugins.get(name);
	}
}
