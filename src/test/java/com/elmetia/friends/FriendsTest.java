/*
 * Robolectric tests drive the friends tab of the SDK host activity end to end. Accounts are
 * registered and logged in through LoginChecker, friendship requests go through ApiClient, and the
 * tab is reopened to see which page PageManager routes to. Every helper works on the one host
 * controller field: register opens it on first use, and tearDown closes it after each test. Server
 * answers arrive on other threads and pages post delayed messages, so waits go through await,
 * which alternates real sleeps with advancing the main looper and returns quietly when its rounds
 * run out.
 */
package com.elmetia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.api.ApiClient;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginChecker;
import com.lanvotec.plugin.sns.facebook.KTFacebookActivity;
import com.lanvotec.resources.ids.ResourceIds;
import com.lanvotec.util.KTLog;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * One activity controller per test, shared by all helpers; it stays null until a test or
	 * register opens it.
	 */
	private ActivityController<ElmeTiaActivity> host;

	@After
	public void tearDown() {
		// JUnit runs this after every test, including failed ones, so the controller opened during
		// the test is always handed to SdkHost.close.
		SdkHost.close(host);
	}

	/** Registers a new account and logs it in; the one logged in before is logged out. */
	private String register(String nickname) throws Exception {
		// The host is opened only once, so a test can register several accounts, one after
		// another, in the same activity.
		if (host == null) {
			host = SdkHost.open();
		}
		// Logging out first means the wait below can only end when the new account is current;
		// otherwise the previous user would satisfy it at once.
		UserManager.getInstance().logout();
		LoginChecker.registerByEmail(host.get(), nickname, "secret1", null);
		await(() -> UserManager.getInstance().getCurrentUser() != null);
		return UserManager.getInstance().getCurrentUser().userId;
	}

	/** The user of that token (null: the logged-in one) asks the user of that id to be friends. */
	private static void requestFriendship(String token, String userId) throws Exception {
		// A one-element array lets the callback, which runs on another thread, write a flag the
		// lambda can capture. A failed response leaves it false, so await then runs its full 300
		// rounds.
		boolean[] sent = {false};
		// gameId becomes a string by concatenation with "", and a null token sends the request as
		// the user who is logged in.
		ApiClient.getInstance().addFriends("" + AppConfig.gameId, token, userId, response -> sent[0] = response.isSuccess());
		await(() -> sent[0]);
	}

	/** kim gets a request from sam and from lee, and is logged in with the request page open. */
	private FriendRequestPage kimsTwoRequests() throws Exception {
		// kim's id is kept as the target, then sam and lee each register, which logs them in, and
		// send a request with a null token.
		String kim = register("kim");
		register("sam");
		requestFriendship(null, kim);
		register("lee");
		requestFriendship(null, kim);
		logIn("kim");
		BasePage2 friends = openFriendsTab();
		// goNextPage pushes the request page, so it is the top of PageManager on the next line.
		friends.goNextPage(new FriendRequestPage());
		return (FriendRequestPage) PageManager.top();
	}

	/** Leaves the friends tab, lets its answers land, then logs in as another account. */
	private void logIn(String nickname) throws Exception {
		// Clicking tab 0 moves away from tab 2 (the friends tab) before the account changes.
		TabPageManager.getInstance().getPageAt(0).getTabIndicator().performClick();
		int[] waited = {0};
		// The counter turns true on its 31st call, so await runs exactly 30 rounds: about 300 ms
		// of real time and 600 ms of looper time.
		await(() -> ++waited[0] > 30);
		UserManager.getInstance().logout();
		LoginChecker.loginByEmail(host.get(), nickname, "secret1", null);
		await(() -> UserManager.getInstance().getCurrentUser() != null);
	}

	/** A new user with a badge on the app is sent to the suggestions first. */
	private void firstLogin() {
		// Routing to the suggestions needs both the badge and the "1" flag under the user-scoped
		// key; friendsHomeRoutesEachStateToItsPage shows that setting the badge back to 0 alone
		// sends the user to EmptyFriendsPage again.
		Tools.setBadgeCount(host.get(), 1);
		PrefUtils.putString(host.get(), "rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"
				+ UserManager.getInstance().getCurrentUser().userId, "1");
	}

	/** Opens the friends tab afresh and waits for the page it routes to. */
	private BasePage2 openFriendsTab() throws Exception {
		// Clicking tab 0 before tab 2 makes the friends tab open afresh, even when it is already
		// the current tab.
		TabPageManager.getInstance().getPageAt(0).getTabIndicator().performClick();
		TabPageManager.getInstance().getPageAt(2).getTabIndicator().performClick();
		// Running the posted messages lets the friends home finish routing before the top page is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return PageManager.top();
	}

	/** Lets real and looper time pass until done: answers come on threads, pages post delayed messages. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 10 ms sleep and 20 ms looper time, about 3 s real and 6 s looper.
		// On a timeout it returns without failing, so the caller's assert or cast reports the
		// failure.
		for (int i = 0; !done.getAsBoolean() && i < 300; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Waits until the top page has the given type, then casts it. If the wait timed out with
	 * another page on top, the cast throws ClassCastException.
	 */
	private static <T extends BasePage2> T await(Class<T> pageType) throws Exception {
		await(() -> pageType.isInstance(PageManager.top()));
		return pageType.cast(PageManager.top());
	}

	/** The page's list rows once its list holds count of them. */
	private static View row(BasePage2 page, int listId, int count, int index) throws Exception {
		ListView list = (ListView) page.getPageView().findViewById(listId);
		// The adapter can be null until the page's first answer arrives, so the wait checks for
		// null before comparing the count.
		await(() -> FriendListAdapter.getAdapter(list) != null && FriendListAdapter.getAdapter(list).getCount() == count);
		// This assertion makes a timed-out wait fail with the expected and actual row counts.
		assertEquals(count, FriendListAdapter.getAdapter(list).getCount());
		// getView on the list's own adapter counts header rows, so the index is shifted by
		// getHeaderViewsCount; with one header, index 1 asks for position 2. A null convertView
		// forces a freshly bound row.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static void tapTitleRight(BasePage2 page) {
		page.getPageView().findViewById(AppResources.ViewIds.titleRightButton).performClick();
		// Idling runs the work the click posted before the caller inspects the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutTheFriendsTabShowsTheLoginPromptThatOpensLogIn() throws Exception {
		// Nobody registers here, so the host is opened directly and the friends tab is seen logged
		// out.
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
		// Each call reopens the tab: a new user with no friends gets EmptyFriendsPage, the badge
		// and first-login flag give SuggestedFriendsPage, badge 0 gives Empty again, and a friend
		// count of "1" with the flag at "0" gives FriendListPage.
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
	public void leavingTheFriendsTabOpensNoPageUnderTheNewTab() throws Exception {
		register("kim");
		// A request count of "1" alone is enough here to route the home to FriendListPage.
		UserManager.getInstance().getCurrentUser().friends.setRequestCount("1");
		assertTrue(openFriendsTab() instanceof FriendListPage);
		// Closing the list pauses the friends home, which closes with it and so routes nowhere.
		KTLog.setLogOn(true);
		// Switches to tab 3 while the list is open. Logging is on only around this switch, so the
		// LanvotecPage tag holds just the entries it causes.
		TabPageManager.getInstance().getPageAt(3).getTabIndicator().performClick();
		BasePage2 me = PageManager.top();
		int[] waited = {0};
		await(() -> ++waited[0] > 30);
		KTLog.setLogOn(false);
		// The page on top right after the tap must still be on top and open after 30 rounds, and
		// no FriendListPage may have been created meanwhile.
		assertTrue(me == PageManager.top() && !me.isClosed());
		assertFalse(ShadowLog.getLogsForTag("LanvotecPage").stream().anyMatch(l -> l.msg.startsWith("page created: type=FriendListPage")));
	}

	@Test
	public void aSuggestedPlayersRequestIsSeenWithItsCountAcceptedAndBothListEachOther() throws Exception {
		register("kim");
		// sam registers last and stays logged in, so the suggestions he sees are one row: kim.
		register("sam");
		firstLogin();
		SuggestedFriendsPage suggested = (SuggestedFriendsPage) openFriendsTab();
		row(suggested, AppResources.ViewIds.suggestedFriendsList, 1, 0);
		// The badge is cleared before the title button is tapped; the tap must then lead to
		// FriendListPage.
		Tools.setBadgeCount(host.get(), 0);
		tapTitleRight(suggested);
		await(FriendListPage.class);

		logIn("kim");
		FriendListPage kimsFriends = (FriendListPage) openFriendsTab();
		TextView count = (TextView) kimsFriends.getPageView().findViewById(AppResources.ViewIds.friendRequestsCount);
		// The request counter is filled by an answer, so the test waits for it to show "1".
		await(() -> "1".equals(count.getText().toString()));
		assertEquals("1", count.getText().toString());
		kimsFriends.getPageView().findViewById(AppResources.ViewIds.friendRequestsLayout).performClick();
		FriendRequestPage requests = await(FriendRequestPage.class);
		View request = row(requests, AppResources.ViewIds.friendRequestList, 1, 0);
		assertEquals("sam", ((TextView) request.findViewById(AppResources.ViewIds.requestName)).getText().toString());
		request.findViewById(AppResources.ViewIds.requestConfirm).performClick();
		// Confirming the only request closes the request page.
		await(requests::isClosed);

		assertEquals("sam", friendNames());
		logIn("sam");
		// Each side must list the other, checked from sam and then again from kim.
		assertEquals("kim", friendNames());
	}

	@Test
	public void aSuggestedPlayerUntickedStaysUntickedWhenHisRowIsBoundAgain() throws Exception {
		register("kim");
		register("sam");
		firstLogin();
		SuggestedFriendsPage suggested = (SuggestedFriendsPage) openFriendsTab();
		// Clicking the row's container unticks the player.
		row(suggested, AppResources.ViewIds.suggestedFriendsList, 1, 0).findViewById(AppResources.ViewIds.friendContainer).performClick();
		// Binding the row again from scratch must keep it unticked and leave the selection empty.
		View again = row(suggested, AppResources.ViewIds.suggestedFriendsList, 1, 0);
		assertFalse(((CheckBox) again.findViewById(AppResources.ViewIds.checkBox)).isChecked());
		assertTrue(suggested.getSelectedIds().isEmpty());
	}

	private String friendNames() throws Exception {
		// A friend count of "1" makes the tab route to FriendListPage. The friend's name is read
		// from the second of the two rows there.
		UserManager.getInstance().getCurrentUser().friends.setCount("1");
		FriendListPage page = (FriendListPage) openFriendsTab();
		View friend = row(page, AppResources.ViewIds.friendList, 2, 1);
		return ((TextView) friend.findViewById(AppResources.ViewIds.friendName)).getText().toString();
	}

	@Test
	public void aDeniedRequestLeavesTheListAndDenyAllClearsTheRest() throws Exception {
		FriendRequestPage requests = kimsTwoRequests();
		// Row 0 is sam's request, so deleting it must leave lee's as the only row.
		row(requests, AppResources.ViewIds.friendRequestList, 2, 0).findViewById(AppResources.ViewIds.requestDelete).performClick();
		View left = row(requests, AppResources.ViewIds.friendRequestList, 1, 0);
		assertEquals("lee", ((TextView) left.findViewById(AppResources.ViewIds.requestName)).getText().toString());

		tapTitleRight(requests);
		// Deny-all asks first; pressing the dialog's positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.ViewIds.dialogPositiveButton).performClick();
		await(requests::isClosed);
		assertTrue(requests.isClosed());
		// The stored request count under the user-scoped key must read "0", and a fresh login must
		// get "0" from the server as well.
		assertEquals("0", PrefUtils.getString(host.get(), "rms_community_datacache_type",
				"rms_community_datacache_name_friendship_request_count" + UserManager.getInstance().getCurrentUser().userId, null));
		logIn("kim");
		assertEquals("0", UserManager.getInstance().getCurrentUser().friends.getRequestCount());
	}

	@Test
	public void theRequestListClosesBeforeItsAnswer() throws Exception {
		FriendRequestPage requests = kimsTwoRequests();
		// The page is closed at once, before its list answer can arrive, and must still report
		// itself closed.
		requests.close();
		assertTrue(requests.isClosed());
	}

	@Test
	public void aPullOnTheRequestListReloadsItsFirstPage() throws Exception {
		// lee registers first and his token is kept, so he can send a request later while kim is
		// logged in.
		register("lee");
		String leesToken = UserManager.getInstance().getToken();
		String kim = register("kim");
		register("sam");
		requestFriendship(null, kim);
		logIn("kim");
		openFriendsTab().goNextPage(new FriendRequestPage());
		FriendRequestPage requests = (FriendRequestPage) PageManager.top();
		row(requests, AppResources.ViewIds.friendRequestList, 1, 0);
		// The second request reaches the server only after the page has already shown one row.
		requestFriendship(leesToken, kim);

		// Only the pull reloads, so the list grows from one row to two.
		requests.onPullRefresh();
		row(requests, AppResources.ViewIds.friendRequestList, 2, 0);
		host.get().onBackPressed();
	}

	@Test
	public void searchChecksTheBoxThenFindsAPlayerByNameAndSendsARequest() throws Exception {
		register("kim");
		register("sam");
		openFriendsTab().goNextPage(new FriendSearchPage());
		FriendSearchPage search = (FriendSearchPage) PageManager.top();
		EditText box = (EditText) search.getPageView().findViewById(AppResources.ViewIds.searchInput);
		search.getPageView().findViewById(AppResources.ViewIds.searchButton).performClick();
		// Searching with an empty box shows the keyword-empty toast.
		assertEquals(host.get().getString(AppResources.StringIds.keywordEmpty), ShadowToast.getTextOfLatestToast());

		box.setText("ki");
		search.getPageView().findViewById(AppResources.ViewIds.searchButton).performClick();
		// The search results use the ktp_content list; "ki" matches kim's row.
		View found = row(search, AppResources.id.ktp_content, 1, 0);
		assertEquals("kim", ((TextView) found.findViewById(AppResources.ViewIds.friendName)).getText().toString());
		found.findViewById(AppResources.ViewIds.toggleButton).performClick();
		// After ticking kim, the title text sends the request and closes the search page; kim then
		// sees a request count of "1".
		search.getPageView().findViewById(AppResources.ViewIds.titleRightText).performClick();
		await(search::isClosed);
		logIn("kim");
		assertEquals("1", UserManager.getInstance().getCurrentUser().friends.getRequestCount());
	}

	@Test
	public void theSnsRowSignsInToFacebookAndListsItsFriendsWhichANewFacebookUserIsRoutedTo() throws Exception {
		register("kim");
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		// Registers an activity from the package com.facebook.katana as able to handle a
		// text/plain intent, so package-manager queries for that intent resolve to it.
		shadowOf(host.get().getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), facebookApp);
		openFriendsTab().goNextPage(new SnsFriendsPage());
		BasePage2 sources = PageManager.top();
		// The source list has two rows; the button on the first starts the sign-in activity, which
		// the next line runs with the intent that was started.
		row(sources, AppResources.ViewIds.snsFriendsList, 2, 0).findViewById(AppResources.ViewIds.snsButton).performClick();
		Intent signIn = shadowOf(host.get()).getNextStartedActivity();
		Robolectric.buildActivity(KTFacebookActivity.class, signIn).setup();
		await(SnsFriendPage.class);
		// The SNS friend page lists two players, the first named "Sam Roe".
		View friend = row(PageManager.top(), AppResources.id.ktp_content, 2, 0);
		assertEquals("Sam Roe", ((TextView) friend.findViewById(AppResources.ViewIds.selectUserNickname)).getText().toString());

		TabPageManager.getInstance().getPageAt(0).getTabIndicator().performClick();
		// An SNS type of "facebook" plus the first-login flag, with no badge set, routes the home
		// to SnsFriendPage.
		UserManager.getInstance().getCurrentUser().setSnsType("facebook");
		PrefUtils.putString(host.get(), "rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"
				+ UserManager.getInstance().getCurrentUser().userId, "1");
		assertTrue(openFriendsTab() instanceof SnsFriendPage);
	}
}
