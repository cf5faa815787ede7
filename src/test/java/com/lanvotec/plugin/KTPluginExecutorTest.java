/*
 * Runs KTPluginExecutor.execute against the facebook plug-in and checks that results arrive
 * through the Callback on the main looper, not during the call. An action the plug-in lacks must
 * come back as a KTPluginError. With a package registered that resolves text/plain, authorize
 * starts KTFacebookActivity, and that activity either signs in and stores the account through
 * KTSNSUtils, or, with the facebook.cancel system property set, fails and stores nothing.
 */
package com.lanvotec.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.facebook.KTFacebookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KTPluginExecutorTest {

	/**
	 * Success results and errors in the order they arrive, so each test can read its first entry.
	 */
	private final List<Object> results = new ArrayList<Object>();
	/**
	 * JUnit creates a new test instance per test method, so each test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private final KTPluginExecutor.Callback callback = new KTPluginExecutor.Callback() {
		public void onExecutionSuccess(Object result) {
			// Each callback asserts that it runs on the main looper's thread.
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			results.add(result);
		}

		public void onExecutionFailure(KTPluginError error) {
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			results.add(error);
		}
	};

	@After
	public void clearSetting() {
		// System properties are JVM-wide, so the cancel setting is cleared to keep it out of later
		// tests.
		System.clearProperty("facebook.cancel");
	}

	@Test
	public void actionThePluginLacksComesBackAsPluginError() {
		// execute returns null, and nothing is delivered until the main looper is idled.
		assertNull(KTPluginExecutor.execute(activity, "facebook", "appKey", null, callback));
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();

		// The test expects exactly error code 11004 for this case.
		assertEquals(11004, ((KTPluginError) results.get(0)).code);
	}

	@Test
	public void authorizeSignsInAsTheSettingsAccountOnTheMainThread() {
		authorize();

		KTSNSAccount account = (KTSNSAccount) results.get(0);
		assertEquals("100001", account.getUserId());
		// The account stored under facebook must carry the same access token as the one the
		// callback received.
		assertEquals(account.getAccessToken(), KTSNSUtils.loadAccount(activity, "facebook").getAccessToken());
	}

	@Test
	public void cancelledAuthorizeIsPluginErrorAndKeepsNoAccount() {
		System.setProperty("facebook.cancel", "true");
		authorize();

		assertEquals(11005, ((KTPluginError) results.get(0)).code);
		assertNull(KTSNSUtils.loadAccount(activity, "facebook"));
	}

	/** Runs authorize with the Facebook app installed, through the activity the plug-in starts. */
	private void authorize() {
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		// Registers a package that resolves text/plain intents, so the plug-in's check for the app
		// finds one.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), facebookApp);

		KTPluginExecutor.execute(activity, "facebook", "authorize", null, callback);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The login activity is built from the intent the executor started, then the main looper
		// is idled so its result reaches the callback.
		Activity login = Robolectric.buildActivity(KTFacebookActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one result per authorize, and the login activity must have finished.
		assertEquals(1, results.size());
		assertTrue(login.isFinishing());
	}
}
