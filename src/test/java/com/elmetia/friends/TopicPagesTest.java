/*
 * Exercises the topic pages against the test server: the home carousel, topic details with paged
 * replies, likes, reports, reply publishing and deletion, the topic composer and own-topic lists.
 * homeWithTwoTopics builds the common state. It logs a new user in and seeds two topics on the
 * server, then restarts the SDK activity so the home page loads them. open() taps a carousel item
 * and records its model in the topic field for later assertions. Gallery picks are answered by
 * pick(), which the reply and composer helpers share. Each wait is a bounded poll through
 * SdkHost.await, so assertions follow the waits.
 */
package com.elmetia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.manager.DataCacheManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicModel;
import com.elmetia.model.TopicReplyModel;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;
import com.elmetia.ui.LoginChecker;
import com.elmetia.widget.YoGallery;
import com.lanvotec.util.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

	/**
	 * Replaced by homeWithTwoTopics when it restarts the SDK activity. tearDown closes whichever
	 * controller is current.
	 */
	private ActivityController<ElmeTiaActivity> host;

	/**
	 * User id of the account registered by email in homeWithTwoTopics.
	 */
	private String alex;

	/**
	 * The model behind the carousel item last opened. The like test polls this same object.
	 */
	private TopicModel topic;

	@After
	public void tearDown() {
		SdkHost.close(host);
	}

	/** Logs alex in, puts a topic of the given creator and one of alex's on the server, and opens the SDK again. */
	private HotPage homeWithTwoTopics(boolean otherCreator) throws Exception {
		host = SdkHost.open();
		LoginChecker.registerByEmail(host.get(), "alex", "secret1", null);
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		alex = UserManager.getInstance().getCurrentUser().userId;
		// With otherCreator set, the first topic belongs to a second account registered through
		// the API, which the report and other-player tests rely on.
		CommunityServer.get().addTopic(otherCreator ? register("bea") : alex, AppConfig.gameId, 0, "First topic");
		CommunityServer.get().addTopic(alex, AppConfig.gameId, 0, "Second topic");
		// The first SDK activity is torn down and a new one is built. The topics were added after
		// it had loaded, and only a fresh home page fetches them.
		host.pause().stop().destroy();
		host = Robolectric.buildActivity(ElmeTiaActivity.class).setup();
		HotPage home = (HotPage) TabPageManager.getInstance().getCurrentPage().getPage();
		// The adapter is checked for null first because the carousel may not have an adapter yet
		// when polling starts.
		SdkHost.await(() -> adapter(home, AppResources.ViewIds.topic_gallery) != null
				&& adapter(home, AppResources.ViewIds.topic_gallery).getCount() == 2);
		return home;
	}

	private static String register(String nickname) throws Exception {
		// A one-element array lets the callback lambda store the id, since locals it captures must
		// be effectively final.
		final String[] id = new String[1];
		ApiClient.getInstance().registerAccount("0", nickname, "secret1",
				r -> id[0] = ((com.elmetia.model.UserModel) r.getResult()).userId);
		SdkHost.await(() -> id[0] != null);
		return id[0];
	}

	private static FriendListAdapter adapter(BasePage2 page, int listId) {
		// Can return null while the page has not set up its list yet, which the callers' waits
		// allow for.
		return FriendListAdapter.getAdapter(page.getPageView().findViewById(listId));
	}

	/** Taps the carousel's topic at this position: its details page, replies loaded. */
	private TopicDetailsPage open(HotPage home, int position) throws Exception {
		// The model is read from the adapter before the click, so the test keeps the exact object
		// the page was opened for.
		topic = (TopicModel) ((ListItem) adapter(home, AppResources.ViewIds.topic_gallery).getItem(position)).getModel();
		((YoGallery) home.getPageView().findViewById(AppResources.ViewIds.topic_gallery)).performItemClick(null, position, 0);
		TopicDetailsPage details = (TopicDetailsPage) PageManager.top();
		// getCurrentPage() above 0 shows that the first page of replies has come back from the
		// server, even when it is empty.
		SdkHost.await(() -> replies(details) != null && details.getCurrentPage() > 0);
		return details;
	}

	private static FriendListAdapter replies(TopicDetailsPage details) {
		return adapter(details, AppResources.id.topic_details_listview);
	}

	private static void tap(BasePage2 page, int id) {
		page.getPageView().findViewById(id).performClick();
	}

	private static void confirm() {
		// Takes the most recently shown dialog, so it must be called right after the tap that
		// opened it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(com.lanvotec.resources.ids.ResourceIds.ViewIds.dialogPositiveButton).performClick();
	}

	/** Answers the gallery that the page opened with a 6x4 image. */
	private void pick() throws Exception {
		// Idling first lets the page's request to start the photo activity be recorded before it
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(host.get()).getNextStartedActivity();
		// GetPhotoActivity starts its own picker activity. That nested intent is answered below
		// instead of a real gallery.
		GetPhotoActivity photo = Robolectric.buildActivity(GetPhotoActivity.class, started).setup().get();
		File file = new File(photo.getCacheDir(), "picked.png");
		// A real 6x4 PNG is written so the page has an image file it can decode and send.
		try (FileOutputStream out = new FileOutputStream(file)) {
			android.graphics.Bitmap.createBitmap(6, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		// A condition that is never true runs all 500 rounds of await, about five seconds of
		// sleeps, so the result and any decoding finish.
		SdkHost.await(() -> false);
	}

	private void reply(TopicDetailsPage details, String text, boolean withImage) throws Exception {
		tap(details, AppResources.id.add_button);
		ReplyPublishPage page = (ReplyPublishPage) PageManager.top();
		if (withImage) {
			tap(page, AppResources.id.reply_add_image_button);
			// The image button opens a popup list. Item 0 is taken as the gallery choice, which
			// leads to the started activity pick() answers.
			View popup = shadowOf(host.get().getApplication()).getLatestPopupWindow().getContentView();
			((android.widget.ListView) popup).performItemClick(null, 0, 0);
			pick();
		}
		((EditText) page.getPageView().findViewById(AppResources.id.reply_content_edit)).setText(text);
		tap(page, AppResources.ViewIds.titleRightButton);
		// If the page refuses the reply, it stays open and this wait ends after 500 rounds. The
		// empty-reply test relies on that.
		SdkHost.await(() -> page.isClosed());
	}

	@Test
	public void homeShowsTheTopicsTheServerHoldsAndOneOpensItsDetails() throws Exception {
		HotPage home = homeWithTwoTopics(false);
		TopicDetailsPage details = open(home, 1);
		assertEquals("First topic", ((TextView) details.getPageView().findViewById(AppResources.ViewIds.topic_header_content)).getText());
	}

	@Test
	public void repliesComeTenAPageAndTheNextPageAddsToTheFirst() throws Exception {
		TopicDetailsPage details = open(homeWithTwoTopics(false), 0);
		// Eleven replies are published straight through the API, one more than a page holds, so a
		// second page has exactly one reply.
		for (int i = 1; i <= 11; i++) {
			ApiClient.getInstance().publishTopicReply(AppConfig.gameId, "reply " + i, null,
					topic.getTopicId(), UserManager.getInstance().getToken(), r -> {});
		}
		SdkHost.await(() -> false);
		// The details page loaded before these replies existed, so it has to refresh to see them.
		details.refresh();
		SdkHost.await(() -> replies(details).getCount() == 10);
		details.loadMore();
		// 10 from the first page plus 1 from loadMore gives 11, showing the second page is
		// appended rather than replacing the first.
		SdkHost.await(() -> replies(details).getCount() == 11);
		assertEquals(11, replies(details).getCount());
	}

	@Test
	public void aReplyWithAnImageIsSentAndListed() throws Exception {
		TopicDetailsPage details = open(homeWithTwoTopics(false), 0);
		reply(details, "Nice one", true);
		SdkHost.await(() -> replies(details).getCount() == 1);
		TopicReplyModel sent = (TopicReplyModel) ((ListItem) replies(details).getItem(0)).getModel();
		assertEquals("Nice one", sent.getContent());
		// The reply carries the single image that pick() supplied.
		assertEquals(1, sent.getImages().size());
	}

	@Test
	public void anEmptyReplyIsRefusedWithThePagesMessage() throws Exception {
		TopicDetailsPage details = open(homeWithTwoTopics(false), 0);
		reply(details, "", false);
		// The refused reply leaves the compose page on top, and the toast comes from the page's
		// own string resource.
		assertTrue(PageManager.top() instanceof ReplyPublishPage);
		assertEquals(host.get().getString(AppResources.string.content_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLikeCountsOnTheServerAndShows() throws Exception {
		TopicDetailsPage details = open(homeWithTwoTopics(false), 0);
		tap(details, AppResources.ViewIds.topic_header_like);
		// The like must update the model object taken from the carousel, since that is what the
		// wait polls.
		SdkHost.await(() -> topic.getLikeCount() == 1);
		assertEquals(1, topic.getLikeCount());
	}

	@Test
	public void anotherPlayersTopicIsReported() throws Exception {
		// Position 1 holds the topic added first, which here belongs to the other account.
		TopicDetailsPage details = open(homeWithTwoTopics(true), 1);
		tap(details, AppResources.ViewIds.topic_header_report);
		// Reporting asks for confirmation, and the request is only sent after the positive button.
		confirm();
		SdkHost.await(() -> !CommunityServer.get().reports().isEmpty());
		assertEquals(1, CommunityServer.get().reports().size());
	}

	@Test
	public void theOwnReplyIsDeleted() throws Exception {
		TopicDetailsPage details = open(homeWithTwoTopics(false), 0);
		reply(details, "Oops", false);
		SdkHost.await(() -> replies(details).getCount() == 1);
		// Found on the details page view, so it is the delete control of the only reply, the one
		// just sent.
		details.getPageView().findViewById(AppResources.ViewIds.replyDelete).performClick();
		confirm();
		SdkHost.await(() -> replies(details).getCount() == 0);
		assertEquals(0, replies(details).getCount());
	}

	private PublishTopicPage composer(String text) throws Exception {
		// Opens the composer on top of the page stack with no topic id and the given title. The
		// composer starts the photo picker at once, which pick() answers.
		CoreConfig.getInstance().publishTopic(0, "News");
		PublishTopicPage page = (PublishTopicPage) PageManager.top();
		pick();
		((EditText) page.getPageView().findViewById(AppResources.id.topic_content_edit)).setText(text);
		tap(page, AppResources.ViewIds.titleRightButton);
		// Either outcome ends the wait: the page closes on success, or a toast shows on failure.
		SdkHost.await(() -> page.isClosed() || ShadowToast.getTextOfLatestToast() != null);
		return page;
	}

	@Test
	public void theGamesTopicWithTextAndImageShowsInTheOwnTopicList() throws Exception {
		homeWithTwoTopics(false);
		composer("From the game");
		TopicListPage list = new TopicListPage(UserManager.getInstance().getCurrentUser(), true, null);
		TabPageManager.getInstance().getCurrentPage().getPage().goNextPage(list);
		// Two seeded topics plus the one just composed gives 3.
		SdkHost.await(() -> adapter(list, AppResources.id.ktp_content) != null && adapter(list, AppResources.id.ktp_content).getCount() == 3);
		assertEquals(3, adapter(list, AppResources.id.ktp_content).getCount());
	}

	@Test
	public void anotherPlayersTopicListLeavesTheOwnTopicCacheAlone() throws Exception {
		HotPage home = homeWithTwoTopics(true);
		// Position 1 is the other account's topic, as in the report test.
		TopicModel first = (TopicModel) ((ListItem) adapter(home, AppResources.ViewIds.topic_gallery).getItem(1)).getModel();
		TopicListPage list = new TopicListPage(first.getCreator(), false, null);
		home.goNextPage(list);
		SdkHost.await(() -> adapter(list, AppResources.id.ktp_content).getCount() == 1);
		assertEquals(1, adapter(list, AppResources.id.ktp_content).getCount());
		// Listing another player's topics must not write the own-topic cache key in the shared
		// preferences.
		assertNull(PrefUtils.getString(host.get(), "rms_community_datacache_type", "rms_community_datacache_name_topic_own", null));
	}

	@Test
	public void aPublishedDraftIsClearedSoItIsNotRestoredAgain() throws Exception {
		homeWithTwoTopics(false);
		// Stores a draft in the same preference slot that DataCacheManager.getPublishTopic reads.
		PrefUtils.putString(host.get(), "rms_community_datacache_type", "rms_community_datacache_name_publish_topic",
				"{\"content\":\"Draft\"}");
		// The composer closing means the publish succeeded, after which the stored draft must be
		// gone.
		assertTrue(composer("Draft").isClosed());
		assertNull(DataCacheManager.getPublishTopic(host.get()));
	}

	@Test
	public void theComposerTakesAtMostAThousandCharacters() throws Exception {
		homeWithTwoTopics(false);
		CoreConfig.getInstance().publishTopic(0, "News");
		EditText edit = (EditText) PageManager.top().getPageView().findViewById(AppResources.id.topic_content_edit);
		// Builds a string of 1001 'a' characters: the char array starts as all '\0', and replace
		// turns each one into 'a'.
		edit.setText(new String(new char[1001]).replace('\0', 'a'));
		// The field keeps only the first 1000 characters.
		assertEquals(1000, edit.getText().length());
	}

	@Test
	public void aServerErrorOnPublishShowsItsMessageAndKeepsTheText() throws Exception {
		homeWithTwoTopics(false);
		// Logging out first makes the publish request fail on the server.
		UserManager.getInstance().logout();
		PublishTopicPage page = composer("Kept");
		assertEquals(host.get().getString(AppResources.string.topic_publish_failed), ShadowToast.getTextOfLatestToast());
		// On failure the page stays open and keeps what was typed.
		assertEquals("Kept", ((EditText) page.getPageView().findViewById(AppResources.id.topic_content_edit)).getText().toString());
	}
}
