package com.elmetia.open;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.core.CoreConfig;
import com.elmetia.manager.UserManager;
import com.zalriro.NormalAdventure.AndroidBridgeManager;
import com.zalriro.NormalAdventure.NormalAdventure;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.CommunityServer;
import server.TestServer;

/**
 * For tests: the game opens the SDK against a fresh server stand-in, as its native code does
 * through the bridge; close() logs out, drops the rewards kept for the game, and ends the host and
 * the server.
 */
public class SdkHost {

	/**
	 * Starts the server first, then the game activity, then the two bridge calls the game's native
	 * code makes.
	 */
	public static ActivityController<ElmeTiaActivity> open() throws Exception {
		TestServer.start();
		NormalAdventure game = Robolectric.buildActivity(NormalAdventure.class).setup().get();
		AndroidBridgeManager.nativeInitElmeTia();
		AndroidBridgeManager.nativeOpenSocial();
		// Runs the work posted by the bridge calls; until it has run, the game has started no SDK
		// activity to read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Built from the game's own intent so the SDK activity gets the same extras.
		return Robolectric.buildActivity(ElmeTiaActivity.class, intent).setup();
	}

	/** Runs the main looper until done, while requests are answered on their threads. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds. It returns quietly on timeout, so
		// callers must assert the condition themselves.
		for (int i = 0; !done.getAsBoolean() && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void close(ActivityController<ElmeTiaActivity> host) {
		// Runs before the null check so the next test starts with no user and no rewards, even
		// when open failed and host is null.
		UserManager.getInstance().logout();
		CoreConfig.getInstance().getRewards().clear();
		if (host != null) {
			host.pause().stop().destroy();
		}
		CommunityServer.stop();
	}
}
