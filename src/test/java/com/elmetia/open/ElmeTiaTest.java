/*
 * Checks how the game opens the SDK activity and how its tabs, back handling and log-in state
 * behave. SdkHost.open and close wrap each test. The tests read the current tab page through
 * TabPageManager and push pages onto it to check which pages get closed.
 */
package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ElmeTiaTest {

	private ActivityController<ElmeTiaActivity> host;

	@After
	public void tearDown() {
		SdkHost.close(host);
	}

	private ElmeTiaActivity openSdk() throws Exception {
		host = SdkHost.open();
		return host.get();
	}

	private static BasePage2 shownTabPage() {
		return TabPageManager.getInstance().getCurrentPage().getPage();
	}

	@Test
	public void theGameOpensTheSdkOnTheHomeTab() throws Exception {
		ElmeTiaActivity activity = openSdk();
		assertTrue(shownTabPage() instanceof HotPage);
		// The tab page's view must be attached directly to the activity's main container.
		assertSame(activity.findViewById(AppResources.id.main_container), shownTabPage().getPageView().getParent());
	}

	@Test
	public void aTabSwitchShowsItsRootPageAndClosesThePagesPushedOnTheOldTab() throws Exception {
		openSdk();
		// A page pushed over the home tab's root page, to see what happens to it on a tab switch.
		BasePage2 pushed = new EmailVerifyPage(true);
		shownTabPage().goNextPage(pushed);
		// Index 2 is the friends tab, whose root page replaces the home tab's.
		TabPageManager.getInstance().getPageAt(2).getTabIndicator().performClick();
		assertTrue(shownTabPage() instanceof FriendsHomePage);
		assertTrue(pushed.isClosed());
	}

	@Test
	public void backClosesThePushedPageThenTheRootPageLeavesTheSdk() throws Exception {
		ElmeTiaActivity activity = openSdk();
		BasePage2 home = shownTabPage();
		BasePage2 pushed = new EmailVerifyPage(true);
		home.goNextPage(pushed);
		// The first back press closes only the pushed page. The root stays open and the activity
		// keeps running.
		activity.onBackPressed();
		assertTrue(pushed.isClosed());
		assertFalse(home.isClosed());
		assertFalse(activity.isFinishing());
		// With only the root page left, back finishes the activity and so leaves the SDK.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loggingInHandsTheGameTheUserAndLoggingOutHandsItNull() throws Exception {
		openSdk();
		LoginChecker.registerByEmail(host.get(), "alex", "secret1", null);
		// Registration completes on the server thread. The game-side user appears once its answer
		// is handled on the looper.
		SdkHost.await(() -> CoreConfig.getInstance().getUser() != null);
		assertEquals(UserManager.getInstance().getCurrentUser().userId, CoreConfig.getInstance().getUser().getUserId());
		UserManager.getInstance().logout();
		// Logging out clears the game-side user at once, without waiting on the looper.
		assertNull(CoreConfig.getInstance().getUser());
	}
}
