package com.elmetia.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.view.LoginController;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ManageHub;
import com.elmetia.storage.PackageRegistry;
import com.elmetia.widget.ViewManager;
import com.lanvotec.util.KTLog;

/**
 * The SDK's entry for the game: init once with the game's activity, then show() opens the
 * community over the game.
 */
public class ElmeTia {

	/** Sets up the SDK: its context, the resource ids, the base info, and the saved user. */
	public static void init(Activity activity) {
		// show and showLogin read the context saved here, so init must run before them.
		AppContext.init(activity);
		ManageHub.init(activity);
		PackageRegistry.registerPackage(activity);
		KTLog.setLogOn(PackageRegistry.isLogOn());
		AppConfig.loadBaseInfo(activity);
		CoreConfig.requestBaseInfo(activity, null);
		UserModel user = UserManager.getInstance().getCurrentUser();
		// Without a saved user, CoreConfig's user is left unchanged.
		if (user != null) {
			CoreConfig.getInstance().setUser(user.toKTUser());
		}
	}

	public static void show() {
		Context context = AppContext.getContext();
		context.startActivity(new Intent(context, ElmeTiaActivity.class));
	}

	/**
	 * Opens the log-in screens over the game's activity: their stack starts with the log-in form,
	 * looks as the config says, and tells the config's callbacks of a log-in.
	 */
	public static void showLogin(LoginConfig config) {
		// The cast holds only if the context saved by init is an Activity.
		Activity activity = (Activity) AppContext.getContext();
		FrameLayout container = new FrameLayout(activity);
		// addContentView lays the full-size container over the activity's existing content instead
		// of replacing it.
		activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		new ViewManager(container).pushController(activity, new LoginController(activity, config), null, null);
	}
}
