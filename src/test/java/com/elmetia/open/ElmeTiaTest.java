package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.core.CoreConfig;
import com.elmetia.friends.BasePage2;
import com.elmetia.friends.EmailVerifyPage;
import com.elmetia.friends.FriendsHomePage;
import com.elmetia.friends.HotPage;
import com.elmetia.manager.UserManager;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;
import com.elmetia.ui.LoginChecker;
import com.zalriro.NormalAdventure.AndroidBridgeManager;
import com.zalriro.NormalAdventure.NormalAdventure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CommunityServer;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ElmeTiaTest {

	private ActivityController<ElmeTiaActivity> host;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		CommunityServer.stop();
	}

	/** The game inits the SDK and opens it, as its native code does through the bridge. */
	private ElmeTiaActivity openSdk() {
		NormalAdventure game = Robolectric.buildActivity(NormalAdventure.class).setup().get();
		AndroidBridgeManager.nativeInitElmeTia();
		AndroidBridgeManager.nativeOpenSocial();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		host = Robolectric.buildActivity(ElmeTiaActivity.class, intent).setup();
		return host.get();
	}

	private static BasePage2 shownTabPage() {
		return TabPageManager.getInstance().getCurrentPage().getPage();
	}

	@Test
	public void theGameOpensTheSdkOnTheHomeTab() {
		ElmeTiaActivity activity = openSdk();
		assertTrue(shownTabPage() instanceof HotPage);
		assertSame(activity.findViewById(AppResources.id.main_container), shownTabPage().getPageView().getParent());
	}

	@Test
	public void aTabSwitchShowsItsRootPageAndClosesThePagesPushedOnTheOldTab() {
		openSdk();
		BasePage2 pushed = new EmailVerifyPage(true);
		shownTabPage().goNextPage(pushed);
		TabPageManager.getInstance().getPageAt(2).getTabIndicator().performClick();
		assertTrue(shownTabPage() instanceof FriendsHomePage);
		assertTrue(pushed.isClosed());
	}

	@Test
	public void backClosesThePushedPageThenTheRootPageLeavesTheSdk() {
		ElmeTiaActivity activity = openSdk();
		BasePage2 home = shownTabPage();
		BasePage2 pushed = new EmailVerifyPage(true);
		home.goNextPage(pushed);
		activity.onBackPressed();
		assertTrue(pushed.isClosed());
		assertFalse(home.isClosed());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loggingInHandsTheGameTheUserAndLoggingOutHandsItNull() throws Exception {
		openSdk();
		LoginChecker.registerByEmail(host.get(), "alex", "secret1", null);
		for (int i = 0; CoreConfig.getInstance().getUser() == null && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(UserManager.getInstance().getCurrentUser().userId, CoreConfig.getInstance().getUser().getUserId());
		UserManager.getInstance().logout();
		assertNull(CoreConfig.getInstance().getUser());
	}
}
