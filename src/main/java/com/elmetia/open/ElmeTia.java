package com.elmetia.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.core.AppContext;
import com.elmetia.net.ManageHub;

/**
 * The SDK's entry for the game: init once with the game's activity, then show() opens the
 * community over the game.
 */
public class ElmeTia {

	public static void init(Activity activity) {
		AppContext.init(activity);
		ManageHub.init(activity);
	}

	public static void show() {
		Context context = AppContext.getContext();
		context.startActivity(new Intent(context, ElmeTiaActivity.class));
	}
}
