package com.elmetia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.listitem.FriendItem;
import com.elmetia.manager.UserManager;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginChecker;
import com.lanvotec.plugin.sns.facebook.KTFacebookActivity;
import com.lanvotec.util.PrefUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private ActivityController<ElmeTiaActivity> host;

	@After
	public void tearDown() {
		SdkHost.close(host);
	}

	/** Registers a new account, or logs one in again; the one logged in before is logged out. */
	private void register(String nickname) throws Exception {
		if (host == null) {
			host = SdkHost.open();
		}
		UserManager.getInstance().logout();
		LoginChecker.registerByEmail(host.get(), nickname, "secret1", null);
		await(() -> UserManager.getInstance().getCurrentUser() != null);
	}

	/** Leaves the friends tab, lets its answers land, then logs in as another account. */
	private void logIn(String nickname) throws Exception {
		TabPageManager.getInstance().getPageAt(0).getTabIndicator().performClick();
		int[] waited = {0};
		await(() -> ++waited[0] > 30);
		UserManager.getInstance().logout();
		LoginChecker.loginByEmail(host.get(), nickname, "secret1", null);
		await(() -> UserManager.getInstance().getCurrentUser() != null);
	}

	/** A new user with a badge on the app is sent to the suggestions first. */
	private void firstLogin() {
		Tools.setBadgeCount(host.get(), 1);
		PrefUtils.putString(host.get(), "rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"
				+ UserManager.getInstance().getCurrentUser().userId, "1");
	}

	/** Opens the friends tab afresh and waits for the page it routes to. */
	private BasePage2 openFriendsTab() throws Exception {
		TabPageManager.getInstance().getPageAt(0).getTabIndicator().performClick();
		TabPageManager.getInstance().getPageAt(2).getTabIndicator().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return PageManager.top();
	}

	/** Lets real and looper time pass until done: answers come on threads, pages post delayed messages. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean() && i < 300; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static <T extends BasePage2> T await(Class<T> pageType) throws Exception {
		await(() -> pageType.isInstance(PageManager.top()));
		return pageType.cast(PageManager.top());
	}

	/** The page's list rows once its list holds count of them. */
	private static View row(BasePage2 page, int listId, int count, int index) throws Exception {
		ListView list = (ListView) page.getPageView().findViewById(listId);
		await(() -> FriendListAdapter.getAdapter(list) != null && FriendListAdapter.getAdapter(list).getCount() == count);
		assertEquals(count, FriendListAdapter.getAdapter(list).getCount());
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static void tapTitleRight(BasePage2 page) {
		page.getPageView().findViewById(AppResources.ViewIds.titleRightButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutTheFriendsTabShowsTheLoginPromptThatOpensLogIn() throws Exception {
		host = SdkHost.open();
		BasePage2 home = openFriendsTab();
		assertTrue(home instanceof FriendsHomePage);
		View overlay = home.getPageView().findViewById(AppResources.ViewIds.loginOverlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertTrue(PageManager.top() instanceof LoginPage);
	}

	@Test
	public void friendsHomeRoutesEachStateToItsPage() throws Exception {
		register("kim");
		assertTrue(openFriendsTab() instanceof EmptyFriendsPage);
		firstLogin();
		assertTrue(openFriendsTab() instanceof SuggestedFriendsPage);
		Tools.setBadgeCount(host.get(), 0);
		assertTrue(openFriendsTab() instanceof EmptyFriendsPage);
		UserManager.getInstance().getCurrentUser().friends.setCount("1");
		PrefUtils.putString(host.get(), "rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"
				+ UserManager.getInstance().getCurrentUser().userId, "0");
		assertTrue(openFriendsTab() instanceof FriendListPage);
	}

	@Test
	public void aSuggestedPlayersRequestIsSeenWithItsCountAcceptedAndBothListEachOther() throws Exception {
		register("kim");
		register("sam");
		firstLogin();
		SuggestedFriendsPage suggested = (SuggestedFriendsPage) openFriendsTab();
		row(suggested, AppResources.ViewIds.suggestedFriendsList, 1, 0);
		Tools.setBadgeCount(host.get(), 0);
		tapTitleRight(suggested);
		await(FriendListPage.class);

		logIn("kim");
		FriendListPage kimsFriends = (FriendListPage) openFriendsTab();
		TextView count = (TextView) kimsFriends.getPageView().findViewById(AppResources.ViewIds.friendRequestsCount);
		await(() -> "1".equals(count.getText().toString()));
		assertEquals("1", count.getText().toString());
		kimsFriends.getPageView().findViewById(AppResources.ViewIds.friendRequestsLayout).performClick();
		FriendRequestPage requests = await(FriendRequestPage.class);
		View request = row(requests, AppResources.ViewIds.friendRequestList, 1, 0);
		assertEquals("sam", ((TextView) request.findViewById(AppResources.ViewIds.requestName)).getText().toString());
		request.findViewById(AppResources.ViewIds.requestConfirm).performClick();
		await(requests::isClosed);

		assertEquals("sam", friendNames());
		logIn("sam");
		assertEquals("kim", friendNames());
	}

	private String friendNames() throws Exception {
		UserManager.getInstance().getCurrentUser().friends.setCount("1");
		FriendListPage page = (FriendListPage) openFriendsTab();
		View friend = row(page, AppResources.ViewIds.friendList, 2, 1);
		return ((TextView) friend.findViewById(AppResources.ViewIds.friendName)).getText().toString();
	}
}
