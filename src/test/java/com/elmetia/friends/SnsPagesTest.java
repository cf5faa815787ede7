/*
 * Drives the social log-in pages and the Facebook plug-in through the Robolectric-hosted SDK
 * activity, from a fresh test server each time. Each test opens the Me tab's log-in page with a
 * Facebook app registered on the package manager. It then answers the plug-in's started activity
 * and polls the main looper with SdkHost.await until the page stack settles. The polls stop
 * quietly after 500 rounds, so each test checks the outcome itself. tearDown clears the cancel
 * property that one test sets and closes the host.
 */
package com.elmetia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.manager.UserManager;
import com.elmetia.model.TopicModel;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;
import com.lanvotec.plugin.sns.facebook.KTFacebookActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnsPagesTest {

	/**
	 * Set by openLogInPage. SdkHost.close also accepts null, so tearDown runs even if a test fails
	 * before opening.
	 */
	private ActivityController<ElmeTiaActivity> host;

	@After
	public void tearDown() {
		// Only the cancelled-log-in test sets this property. Clearing it keeps the flag from
		// reaching the tests that run after it.
		System.clearProperty("facebook.cancel");
		SdkHost.close(host);
	}

	/** Opens the Me tab's log-in page, with the Facebook app installed. */
	private void openLogInPage() throws Exception {
		host = SdkHost.open();
		// Registers a resolver entry that names the Facebook package for plain-text intents, so
		// package-manager queries for such intents find that app.
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		shadowOf(host.get().getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), facebookApp);
		// Index 3 is the Me tab. Clicking its indicator switches to that tab and shows its log-in
		// page.
		TabPageManager.getInstance().getPageAt(3).getTabIndicator().performClick();
	}

	private static View view(int id) {
		// Searches only the page view of PageManager.top(), so it returns null for ids that sit on
		// pages lower in the stack.
		return PageManager.top().getPageView().findViewById(id);
	}

	/** Answers the Facebook activity the plug-in started, then runs the looper while the server answers. */
	private Activity runFacebook() throws InterruptedException {
		// Takes the most recent intent the SDK activity started, and removes it, so a second call
		// sees the next one.
		Intent started = shadowOf(host.get()).getNextStartedActivity();
		// setup() runs the plug-in activity through create, start and resume, as the system would
		// after the intent.
		Activity facebook = Robolectric.buildActivity(KTFacebookActivity.class, started).setup().get();
		// Returns once the log-in page is no longer on top, or after await's 500 rounds. Callers
		// assert which page they expect.
		SdkHost.await(() -> false == PageManager.top() instanceof LoginPage);
		return facebook;
	}

	private void tapFacebookOnTheGrid() throws InterruptedException {
		GridView grid = (GridView) view(AppResources.ViewIds.sns_grid);
		// Builds a fresh cell for position 0, with no view to reuse, and clicks its icon; position
		// 0 is the Facebook entry.
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(AppResources.ViewIds.sns_item_icon).performClick();
		runFacebook();
	}

	private void registerWithFacebook() throws InterruptedException {
		tapFacebookOnTheGrid();
		// A Facebook account unknown to the server leads to the nickname page before any user is
		// logged in.
		assertTrue(PageManager.top() instanceof SnsRegisterPage);
		((TextView) view(AppResources.id.ytplay_sns_title)).setText("AlexFb");
		view(AppResources.id.ytplay_register).performClick();
		// The register request goes to the server on another thread. Waiting for RootPage lets its
		// answer be handled on the looper.
		SdkHost.await(() -> PageManager.top() instanceof RootPage);
	}

	@Test
	public void facebookLogInAsANewUserAsksANicknameThenLogsIn() throws Exception {
		openLogInPage();
		registerWithFacebook();
		assertEquals("AlexFb", UserManager.getInstance().getCurrentUser().nickname);
	}

	@Test
	public void facebookLogInAgainGoesStraightIn() throws Exception {
		openLogInPage();
		registerWithFacebook();
		// The id is kept across the logout so the second log-in can be shown to reach the same
		// account rather than a new one.
		String userId = UserManager.getInstance().getCurrentUser().userId;
		UserManager.getInstance().logout();
		assertTrue(PageManager.top() instanceof LoginPage);
		view(AppResources.ViewIds.sns_login_button).performClick();
		runFacebook();
		// Waits on the current user itself, because the page change and the user being set may
		// complete in different looper rounds.
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		assertEquals(userId, UserManager.getInstance().getCurrentUser().userId);
		assertTrue(PageManager.top() instanceof RootPage);
	}

	@Test
	public void aCancelledFacebookLogInLeavesYouLoggedOutWithThePagesMessage() throws Exception {
		// Set before the page opens, so the plug-in activity built below already sees a cancelled
		// authorization.
		System.setProperty("facebook.cancel", "true");
		openLogInPage();
		GridView grid = (GridView) view(AppResources.ViewIds.sns_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(AppResources.ViewIds.sns_item_icon).performClick();
		Robolectric.buildActivity(KTFacebookActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
		// The cancel shows no page change, so the wait ends on the first toast instead.
		SdkHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Authorization failed.", ShadowToast.getTextOfLatestToast());
		assertNull(UserManager.getInstance().getCurrentUser());
		assertTrue(PageManager.top() instanceof LoginPage);
	}

	@Test
	public void snsFriendsPageListsTheFacebookFriends() throws Exception {
		openLogInPage();
		registerWithFacebook();
		// Pushed on top of the root page, so view() now looks inside the friends-source list.
		PageManager.top().goNextPage(new SnsFriendsPage());
		ListView sources = (ListView) view(AppResources.ViewIds.snsFriendsList);
		// The row at position 0 is expected to be Facebook. Its button opens a page that loads
		// that network's friends.
		sources.getAdapter().getView(0, null, sources).findViewById(AppResources.ViewIds.snsButton).performClick();
		SdkHost.await(() -> PageManager.top() instanceof SnsFriendPage);
		ListView friends = (ListView) view(AppResources.id.ktp_content);
		// The friends come from the server asynchronously. The count of 2 is what the test server
		// is expected to hold for this account.
		SdkHost.await(() -> friends.getAdapter().getCount() == 2);
		assertTrue(texts(friends.getAdapter().getView(0, null, friends)).contains("Sam Roe"));
	}

	@Test
	public void topicMenuSharesTheTopicToFacebook() throws Exception {
		openLogInPage();
		registerWithFacebook();
		// The creator is the logged-in user's own JSON, so the details page treats the topic as
		// the user's own.
		TopicModel topic = TopicModel.fromJson(new JSONObject().put("type", "topic").put("topic_id", 7).put("content", "Level 3 done")
				.put("creator", UserManager.getInstance().getCurrentUser().toJson()));
		PageManager.top().goNextPage(new TopicDetailsPage(true, topic));
		view(AppResources.ViewIds.titleRightButton).performClick();
		// The title's right button opens a popup window. Its first child is taken as the
		// share-to-Facebook entry.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu).getChildAt(0).performClick();
		Intent share = shadowOf(host.get()).getNextStartedActivity();
		assertEquals("type.share", share.getStringExtra("param.type"));
		Activity facebook = Robolectric.buildActivity(KTFacebookActivity.class, share).setup().get();
		// The plug-in activity finishes itself once the share is handled, so waiting on
		// isFinishing covers the whole share round trip.
		SdkHost.await(() -> facebook.isFinishing());
		assertTrue(facebook.isFinishing());
	}

	/**
	 * Gathers every text under a view, depth first. A TextView gives its own text, and a group
	 * gives its children's texts, each followed by a space. Any other view gives an empty string.
	 * For example, a row holding TextViews "Sam Roe" and "3" yields "Sam Roe 3 ", which is why the
	 * caller uses contains instead of equals.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		// The instanceof check in the loop condition makes a plain View run zero rounds instead of
		// failing the cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
		}
		return all.toString();
	}
}
