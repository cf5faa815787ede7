/*
 * Robolectric tests cover the Inbox tab, reward claiming, the store list and the friends-tab badge
 * against CommunityServer. The game activity is instrumented and two GameNatives shadows are
 * installed. Each test opens its own host activity, usually through openAsNewUser, and tearDown
 * closes it. Lists are read through count, which returns -1 until the list and its
 * FriendListAdapter exist, so SdkHost.await can poll for an exact row count, zero included. pause
 * waits about a second of wall-clock time so requests already sent can be answered.
 */
package com.elmetia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;
import com.elmetia.ui.LoginChecker;
import com.zalriro.NormalAdventure.NormalAdventure;
import com.zalriro.NormalAdventure.GameNatives;
import com.zalriro.NormalAdventure.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CommunityServer;

/** The message box (Inbox tab), reward claiming, the store and the friend-request badge. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalriro.NormalAdventure", shadows = { GameNatives.Purchases.class, GameNatives.Bridge.class })
public class MsgBoxListPageTest {

	// Each test opens this controller itself, and tearDown closes it.
	private ActivityController<ElmeTiaActivity> host;

	@After
	public void tearDown() {
		// Runs after every test, including failed ones, so the host is always handed to
		// SdkHost.close.
		SdkHost.close(host);
	}

	/** A new user (a welcome note and a gift in the box) with a third message, as the SDK opens. */
	private String openAsNewUser(String name) throws Exception {
		host = SdkHost.open();
		LoginChecker.registerByEmail(host.get(), name, "secret1", null);
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		String id = UserManager.getInstance().getCurrentUser().userId;
		// Adds a linked notification to the account's box, so tests expect three messages with
		// this one newest.
		CommunityServer.get().addMessage(id, "notification", "News", "Read on.", "https://example.com/news");
		return id;
	}

	private static MsgBoxListPage openBox(int expected) throws Exception {
		TabPageManager.getInstance().getPageAt(1).getTabIndicator().performClick();
		// The Inbox tab's page is read from the tab manager rather than from PageManager.
		MsgBoxListPage page = (MsgBoxListPage) TabPageManager.getInstance().getCurrentPage().getPage();
		// Returns even if the count never reaches the expected value; callers' asserts then fail.
		SdkHost.await(() -> count(page) == expected);
		return page;
	}

	private static ListView list(MsgBoxListPage page) {
		return (ListView) page.getPageView().findViewById(AppResources.ViewIds.msgList);
	}

	private static int count(BasePage2 page) {
		// A MsgBoxListPage is read through msgList; any other page is treated as the store and
		// read through more_games_list.
		ListView lv = (ListView) page.getPageView().findViewById(
				page instanceof MsgBoxListPage ? AppResources.ViewIds.msgList : AppResources.ViewIds.more_games_list);
		// -1 rather than 0 while loading, so waiting for an empty box cannot succeed before the
		// list has loaded.
		return lv == null || FriendListAdapter.getAdapter(lv) == null ? -1 : FriendListAdapter.getAdapter(lv).getCount();
	}

	private static View row(MsgBoxListPage page, int position) {
		ListView lv = list(page);
		// Positions are used as they are, with no header offset.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static TextView title(MsgBoxListPage page, int position) {
		return (TextView) row(page, position).findViewById(AppResources.ViewIds.msgBoxTitle);
	}

	private static void claimGift(MsgBoxListPage page) throws Exception {
		// In newest-first order, position 1 is the welcome gift.
		View claim = row(page, 1).findViewById(AppResources.ViewIds.msgBoxClaim);
		claim.performClick();
		pause();
	}

	@Test
	public void theInboxShowsTheMessagesNewestFirstAndReadingOneOpensItsLink() throws Exception {
		openAsNewUser("alex");
		MsgBoxListPage page = openBox(3);
		assertEquals("News", title(page, 0).getText().toString());
		assertEquals("Welcome gift", title(page, 1).getText().toString());
		assertEquals("Welcome", title(page, 2).getText().toString());
		// Tapping the arrow starts an activity whose data is the message link; it is captured by
		// the application's shadow.
		row(page, 0).findViewById(AppResources.ViewIds.msgBoxArrow).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://example.com/news", opened.getDataString());
	}

	@Test
	public void anInviteWithoutALinkShowsNoArrowToOpenIt() throws Exception {
		String id = openAsNewUser("alex");
		// An invite added with a null link becomes the newest of four messages.
		CommunityServer.get().addMessage(id, "invite", "Invitation", "Play with me.", null);
		MsgBoxListPage page = openBox(4);
		assertEquals("Invitation", title(page, 0).getText().toString());
		assertEquals(View.GONE, row(page, 0).findViewById(AppResources.ViewIds.msgBoxArrow).getVisibility());
	}

	@Test
	public void deletingOneRemovesItFromTheBox() throws Exception {
		openAsNewUser("alex");
		MsgBoxListPage page = openBox(3);
		View first = row(page, 0);
		// Long-pressing the row comes before the delete button is tapped.
		first.performLongClick();
		first.findViewById(AppResources.ViewIds.msgBoxDelete).performClick();
		SdkHost.await(() -> count(page) == 2);
		assertEquals("Welcome gift", title(page, 0).getText().toString());
		// The count must still be 2 after a pull reload, so the deletion must have reached the
		// server.
		page.onPullRefresh();
		pause();
		assertEquals(2, count(page));
	}

	@Test
	public void aClaimedRewardReachesTheGameWithItsItemAndAmount() throws Exception {
		openAsNewUser("alex");
		claimGift(openBox(3));
		// Calls recorded earlier are cleared, so launching the game must record exactly this one
		// reward call.
		StartApp.NATIVE_CALLS.clear();
		Robolectric.buildActivity(NormalAdventure.class).setup();
		assertEquals("[rewardReceivedInMangager 1 1]", StartApp.NATIVE_CALLS.toString());
	}

	@Test
	public void aRewardWhoseSignatureDoesNotMatchIsRefused() throws Exception {
		openAsNewUser("alex");
		// The app is given another secret, so the reward's signature no longer matches.
		CommunityServer.get().setApp(com.elmetia.core.AppContext.getAppKey(), "another secret", null, null);
		MsgBoxListPage page = openBox(3);
		claimGift(page);
		// The claim button stays enabled after the refusal, and the game receives no calls.
		assertTrue(row(page, 1).findViewById(AppResources.ViewIds.msgBoxClaim).isEnabled());
		StartApp.NATIVE_CALLS.clear();
		Robolectric.buildActivity(NormalAdventure.class).setup();
		assertTrue(StartApp.NATIVE_CALLS.isEmpty());
	}

	@Test
	public void aClaimTheServerRefusesShowsTheServersMessage() throws Exception {
		String id = openAsNewUser("alex");
		// A reward with an empty link becomes position 0; the server refuses the claim, and its
		// message is shown as a toast.
		CommunityServer.get().addMessage(id, "reward", "Empty gift", "Nothing inside.", "");
		MsgBoxListPage page = openBox(4);
		row(page, 0).findViewById(AppResources.ViewIds.msgBoxClaim).performClick();
		SdkHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This message holds no reward.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyingTheBoxLeavesNoMessages() throws Exception {
		openAsNewUser("alex");
		MsgBoxListPage page = openBox(3);
		page.getPageView().findViewById(AppResources.ViewIds.clearButton).performClick();
		// Clearing the box asks first; the dialog's positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(com.lanvotec.resources.ids.ResourceIds.ViewIds.dialogPositiveButton).performClick();
		SdkHost.await(() -> count(page) == 0);
		// With zero rows, the empty hint is shown.
		assertEquals(View.VISIBLE, page.getPageView().findViewById(AppResources.ViewIds.emptyHint).getVisibility());
	}

	@Test
	public void aPullWhileTheBoxLoadsSendsNoSecondRequest() throws Exception {
		openAsNewUser("alex");
		TabPageManager.getInstance().getPageAt(1).getTabIndicator().performClick();
		MsgBoxListPage page = (MsgBoxListPage) TabPageManager.getInstance().getCurrentPage().getPage();
		// The pull comes before the first load answers; after the pause, the box must hold its 3
		// messages, not more.
		page.onPullRefresh();
		pause();
		assertEquals(3, count(page));
	}

	@Test
	public void pagingTakesTheNextCursorFromTheLastMessage() throws Exception {
		String id = openAsNewUser("alex");
		// 14 notes plus the 3 from openAsNewUser make 17; the first page shows 15, and loadMore
		// adds the last 2, ending with the oldest, "Welcome", at index 16.
		for (int i = 0; i < 14; i++) {
			CommunityServer.get().addMessage(id, "", "Note " + i, "", "");
		}
		MsgBoxListPage page = openBox(15);
		page.loadMore();
		SdkHost.await(() -> count(page) == 17);
		assertEquals("Welcome", title(page, 16).getText().toString());
	}

	@Test
	public void theStoreButtonOpensTheStoreAndAGameOpensItsDownloadUrl() throws Exception {
		host = SdkHost.open();
		CommunityServer.get().addStoreGame("7", "Star Miner", "Dig deep.", "", "https://example.com/starminer");
		// The store module must be enabled before the home tab is built.
		SdkHost.await(() -> AppConfig.isReady());
		CoreConfig.requestBaseInfo(host.get(), null);
		SdkHost.await(() -> AppConfig.isModuleEnabled(0));
		// Tab 1 and then tab 0 are opened so the home page shows up after the module is enabled.
		TabPageManager.getInstance().getPageAt(1).getTabIndicator().performClick();
		TabPageManager.getInstance().getPageAt(0).getTabIndicator().performClick();
		BasePage2 home = TabPageManager.getInstance().getCurrentPage().getPage();
		// The store button is found by its visible text.
		find(home.getPageView(), "More games").performClick();
		BasePage2 store = PageManager.top();
		SdkHost.await(() -> count(store) == 1);
		ListView lv = (ListView) store.getPageView().findViewById(AppResources.ViewIds.more_games_list);
		lv.getAdapter().getView(0, null, lv).findViewById(AppResources.ViewIds.promotionArrow).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://example.com/starminer", opened.getDataString());
	}

	@Test
	public void aFriendRequestArrivingAtTheServerShowsOnTheFriendsTab() throws Exception {
		host = SdkHost.open();
		LoginChecker.registerByEmail(host.get(), "alex", "secret1", null);
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		String alex = UserManager.getInstance().getCurrentUser().userId;
		UserManager.getInstance().logout();
		LoginChecker.registerByEmail(host.get(), "bob", "secret1", null);
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		boolean[] sent = { false };
		// bob, logged in, sends the request to alex with a null token.
		ApiClient.getInstance().sendFriendRequest("" + AppConfig.gameId, null, alex, response -> sent[0] = response.isSuccess());
		SdkHost.await(() -> sent[0]);
		UserManager.getInstance().logout();
		View badge = TabPageManager.getInstance().getPageAt(2).getTabIndicator().findViewById(AppResources.ViewIds.tabBadge);
		// The badge is hidden while logged out and must appear after alex logs in, together with
		// the new-activity tip.
		assertEquals(View.GONE, badge.getVisibility());
		LoginChecker.loginByEmail(host.get(), "alex", "secret1", null);
		SdkHost.await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertTrue(CoreConfig.getInstance().getShouldShowTip().isHasNewActivity());
	}

	/** Lets the requests under way be answered. */
	private static void pause() throws InterruptedException {
		// About 1000 ms of wall-clock time must pass; SdkHost.await keeps the looper moving
		// meanwhile.
		long end = System.currentTimeMillis() + 1000;
		SdkHost.await(() -> System.currentTimeMillis() > end);
	}

	// Depth-first search of the view tree that returns the first TextView whose text equals the
	// given text, or null if none matches.
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
