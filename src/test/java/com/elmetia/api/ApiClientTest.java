/*
 * Calls ApiClient against a local community server and checks what reaches the screens' listeners:
 * registering, posting topics and replies with images, listing topics, parsing pages, and
 * failures. Each test starts the server and initialises AppContext and ManageHub on a fresh
 * Robolectric activity; tearDown stops the server. A request's listener, built by into, stores the
 * answer in a one-element array. await runs the main looper until that array is filled, since
 * answers are delivered on the main thread.
 */
package com.elmetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.elmetia.core.AppContext;
import com.elmetia.http.HttpManager;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserTopicModel;
import com.elmetia.net.ManageHub;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.response.parse.FailUserIdsPagination;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.response.parse.GamePagination;
import com.elmetia.response.parse.LeaderboardPagination;
import com.elmetia.response.parse.MessageListPagination;
import com.elmetia.response.parse.Pagination;
import com.elmetia.response.parse.RequestCountPagination;
import com.elmetia.response.parse.RewardPagination;
import com.elmetia.response.parse.StatusFailUsersPagination;
import com.elmetia.response.parse.SuccessCountPagination;
import com.elmetia.response.parse.TopicPagination;
import com.elmetia.response.parse.UserListPagination;
import com.elmetia.response.parse.UserTopicPagination;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CommunityServer;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.init(activity);
		ManageHub.init(activity);
	}

	@After
	public void tearDown() {
		CommunityServer.stop();
	}

	/** Waits for the answer on the main thread, as the screens get it. */
	static ResponseObject await(ResponseObject[] answer) throws InterruptedException {
		// Tries up to 500 times with 10 ms sleeps, about five seconds plus idling; on a timeout it
		// returns null, so a caller's getResult then throws NullPointerException.
		for (int i = 0; answer[0] == null && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer[0];
	}

	static ResponseListener into(final ResponseObject[] answer) {
		return new ResponseListener() {
			@Override
			public void onResponse(ResponseObject response) {
				assertTrue(Looper.getMainLooper().isCurrentThread());
				answer[0] = response;
			}
		};
	}

	private UserModel register(String nickname) throws Exception {
		ResponseObject[] answer = new ResponseObject[1];
		ApiClient.getInstance().registerAccount("0", nickname, "secret1", into(answer));
		// A registration's result is the new UserModel, whose token later calls pass as the
		// credential.
		return (UserModel) await(answer).getResult();
	}

	@Test
	public void aFormPostRegistersAndTheAnswerIsTheUser() throws Exception {
		UserModel user = register("alex");
		assertEquals("alex", user.nickname);
		assertFalse(user.userToken.isEmpty());
	}

	@Test
	public void aMultipartUploadPostsATopicWithItsImageAndAGetListsIt() throws Exception {
		UserModel user = register("sam");
		ArrayList<byte[]> images = new ArrayList<byte[]>();
		// An 8 by 6 bitmap as JPEG; reading the width 8 back from the listed topic's image URL
		// shows the server kept the upload.
		images.add(BitmapUtil.bitmapToJpeg(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		ResponseObject[] posted = new ResponseObject[1];
		ApiClient.getInstance().publishPost("hello", 0, images, 0, user.userToken, into(posted));
		assertTrue(await(posted).isSuccess());

		ResponseObject[] listed = new ResponseObject[1];
		ApiClient.getInstance().fetchUserTopics("0", user.userId, 0, 10, 0, 0, 0, user.userToken, into(listed));
		// A freshly registered user has only this topic, so it is the list's first.
		UserTopicModel topic = ((UserTopicPagination) await(listed).getResult()).getTopics().get(0);
		assertEquals("hello", topic.getContent());
		try (InputStream in = new URL(topic.getImages().get(0)).openStream()) {
			assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void aTopicAndAReplyWithTwoImagesAreSignedAsTheServerChecks() throws Exception {
		UserModel user = register("lee");
		ArrayList<byte[]> images = new ArrayList<byte[]>();
		for (int i = 0; i < 2; i++) {
			images.add(BitmapUtil.bitmapToJpeg(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		}
		ResponseObject[] posted = new ResponseObject[1], replied = new ResponseObject[1];
		ApiClient.getInstance().publishPost("two", 0, images, 0, user.userToken, into(posted));
		assertTrue(await(posted).isSuccess());
		// The topic is added straight on the server; its id is what the reply targets.
		long topicId = CommunityServer.get().addTopic(user.userId, 0, 0, "one");
		// The reply has empty text and the same two images, so its success rests on the multipart
		// upload passing the server's checks.
		ApiClient.getInstance().publishTopicReply(0, "", images, topicId, user.userToken, into(replied));
		assertTrue(await(replied).isSuccess());
	}

	@Test
	public void aParsedPageKeepsItsOwnResponseAfterAnotherIsParsed() throws Exception {
		// Eleven page parsers; for each, parsing a second object must not change the page made
		// from the first, whose toJson must still be that very first object.
		List<Function<JSONObject, Pagination>> parsers = List.of(FailUserIdsPagination::parse, FriendRequestPagination::parse,
				UserListPagination::parse, GamePagination::parse, LeaderboardPagination::parse, MessageListPagination::parse,
				RequestCountPagination::parse, RewardPagination::parse, StatusFailUsersPagination::parse,
				SuccessCountPagination::parse, TopicPagination::parse);
		for (Function<JSONObject, Pagination> parse : parsers) {
			JSONObject first = new JSONObject("{\"total\":1}");
			Pagination page = parse.apply(first);
			parse.apply(new JSONObject("{\"total\":2}"));
			assertSame(first, page.toJson());
		}
	}

	@Test
	public void aRefusalAndAServerThatIsDownReachTheListenerAsFailedResponses() throws Exception {
		register("kim");
		ResponseObject[] refused = new ResponseObject[1];
		ApiClient.getInstance().loginByUsername("kim", "wrong", "0", into(refused));
		assertFalse(await(refused).isSuccess());
		// A refusal keeps the server's error code and a non-empty message.
		assertEquals(CommunityServer.LOGIN_FAILED, refused[0].getErrorCode());
		assertFalse(refused[0].getMessage().isEmpty());

		// With the server stopped, the same call still reaches the listener, as a failed response
		// with HttpManager's network error code; tearDown then stops it again.
		CommunityServer.stop();
		ResponseObject[] down = new ResponseObject[1];
		ApiClient.getInstance().loginByUsername("kim", "secret1", "0", into(down));
		assertFalse(await(down).isSuccess());
		assertEquals(HttpManager.ERROR_NETWORK, down[0].getErrorCode());
	}
}
