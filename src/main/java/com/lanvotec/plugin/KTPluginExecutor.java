package com.lanvotec.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Runs an action on a plug-in by name: the plug-in's public method of that name taking
 * (Context, HashMap, Callback). Its result or KTPluginError reaches the callback on the main thread.
 */
public class KTPluginExecutor {

	public interface Callback {
		void onExecutionSuccess(Object result);

		void onExecutionFailure(KTPluginError error);
	}

	/**
	 * Returns what the action returns; a plug-in or action that is not there goes to the callback
	 * as error 11004, and null is returned.
	 */
	public static Object execute(Context context, String pluginName, String action, HashMap<String, Object> args,
			Callback callback) {
		// This loads the plug-ins if needed; getPlugin alone returns null before the first load.
		PluginRegistry.getPlugins(context);
		KTPlugin plugin = PluginRegistry.getPlugin(pluginName);
		Method method = null;
		if (plugin != null) {
			try {
				// Only a public method with exactly these parameter types matches; inherited
				// public methods count.
				method = plugin.getClass().getMethod(action, Context.class, HashMap.class, Callback.class);
			} catch (NoSuchMethodException e) {
				// the plug-in lacks the action
			}
		}
		if (method == null) {
			dispatchExecutionFailure(callback, new KTPluginError(11004, "no such plugin or action: " + pluginName + "."
					+ action, "", "", context));
			return null;
		}
		try {
			// A null callback stays null for the plug-in. Otherwise the plug-in may call back from
			// any thread.
			return method.invoke(plugin, context, args, callback == null ? null : onMainThread(callback));
		} catch (InvocationTargetException e) {
			// The action's own exception is rethrown as the cause, not the reflection wrapper.
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hands error to callback (if any) on the main thread.
	 */
	public static void dispatchExecutionFailure(final Callback callback, final KTPluginError error) {
		if (callback != null) {
			// The call is always posted, so on the main thread the callback runs only after
			// execute returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onExecutionFailure(error);
				}
			});
		}
	}

	/**
	 * Wraps callback so that both outcomes reach it on the main thread.
	 */
	private static Callback onMainThread(final Callback callback) {
		return new Callback() {
			@Override
			public void onExecutionSuccess(final Object result) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onExecutionSuccess(result);
					}
				});
			}

			@Override
			public void onExecutionFailure(KTPluginError error) {
				dispatchExecutionFailure(callback, error);
			}
		};
	}
}
