/*
 * Checks the log-in screens that the game opens through ElmeTia.showLogin, without the SDK
 * activity, against the test server. setUp builds the game activity and initialises the bridge. It
 * counts the content children before the screens are added, then shows log-in with callbacks that
 * record what the game is told. Tests drive the view on top of the screens' stack through shown().
 * They check the callbacks, the current user, toasts, and that the screens are removed again.
 */
package com.elmetia.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.login.LoginConfig;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.lanvotec.plugin.sns.facebook.KTFacebookActivity;
import com.zalriro.NormalAdventure.AndroidBridgeManager;
import com.zalriro.NormalAdventure.NormalAdventure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CommunityServer;
import server.TestServer;

/** The log-in controllers as the game opens them (ElmeTia.showLogin), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

	/**
	 * Hosts the log-in screens, which are added to its content view rather than opened as a new
	 * activity.
	 */
	private NormalAdventure game;
	/**
	 * Collects callback messages in the order they arrive. A successful log-in adds "logged in",
	 * then "true " plus the user id.
	 */
	private final List<String> told = new ArrayList<>();
	/**
	 * Child count of the content view before showLogin. The screens are closed when the count is
	 * back to this number.
	 */
	private int gameViews;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		game = Robolectric.buildActivity(NormalAdventure.class).setup().get();
		AndroidBridgeManager.nativeInitElmeTia();
		// Lets work posted by the bridge initialisation run before the log-in screens are shown.
		shadowOf(Looper.getMainLooper()).idle();
		LoginConfig config = new LoginConfig();
		config.loginCallback = context -> told.add("logged in");
		config.loginListener = (success, userId, error) -> told.add(success + " " + userId);
		gameViews = content().getChildCount();
		ElmeTia.showLogin(config);
	}

	@After
	public void tearDown() {
		// No SDK activity is open here, so only the logout, reward clearing and server stop take
		// effect.
		SdkHost.close(null);
	}

	private ViewGroup content() {
		return game.findViewById(android.R.id.content);
	}

	/** The view of the controller on top of the log-in screens' stack. */
	private View shown(int id) {
		ViewGroup content = content();
		// The last child of the content view is taken as the log-in screens' stack, and its last
		// child as the controller shown on top. A form pushed from the first screen is therefore
		// what shown() searches.
		ViewGroup stack = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return stack.getChildAt(stack.getChildCount() - 1).findViewById(id);
	}

	private void type(int id, String text) {
		((TextView) shown(id)).setText(text);
	}

	private void registerOnServer(String nickname, String password) throws Exception {
		boolean[] done = new boolean[1];
		// The game id is turned into a string because the API takes it as a string.
		ApiClient.getInstance().registerAccount("" + AppConfig.gameId, nickname, password, response -> done[0] = true);
		SdkHost.await(() -> done[0]);
	}

	private void logIn(String nickname, String password) {
		type(AppResources.ViewIds.email_edit, nickname);
		type(AppResources.ViewIds.passwordEdit, password);
		shown(AppResources.ViewIds.login_button).performClick();
	}

	@Test
	public void loggingInByNicknameTellsTheGameTheUserIdThenClosesTheScreens() throws Exception {
		registerOnServer("bob", "secret1");
		logIn("bob", "secret1");
		// Waits for both callbacks. The assertion then checks their order as well as their values.
		SdkHost.await(() -> told.size() == 2);
		String id = UserManager.getInstance().getCurrentUser().getId();
		assertEquals(List.of("logged in", "true " + id), told);
		// The game-side user, read through CoreConfig, must have the same id as the one the
		// callback reported.
		assertEquals(id, CoreConfig.getInstance().getUser().getUserId());
		assertEquals(gameViews, content().getChildCount());
	}

	@Test
	public void registeringLogsInClosesTheFormAndTellsTheGame() throws Exception {
		shown(AppResources.ViewIds.register_entry).performClick();
		type(AppResources.ViewIds.nicknameEdit, "alex");
		type(AppResources.ViewIds.register_password_edit, "secret1");
		shown(AppResources.ViewIds.register_submit).performClick();
		SdkHost.await(() -> told.size() == 2);
		assertEquals("alex", UserManager.getInstance().getCurrentUser().nickname);
		assertEquals("true " + UserManager.getInstance().getCurrentUser().getId(), told.get(1));
		assertEquals(gameViews, content().getChildCount());
	}

	@Test
	public void theEmailFormRegistersAnAddressOnceThenShowsTheServersRefusal() throws Exception {
		// The same address is submitted twice. The first time gives the success string, and the
		// second gives the server's refusal text as the toast.
		for (String toast : List.of(game.getString(AppResources.StringIds.registerSuccess), "e-mail address already in use")) {
			shown(AppResources.ViewIds.forget_password).performClick();
			type(AppResources.ViewIds.registerEmailEdit, "ann@example.org");
			shown(AppResources.ViewIds.registerSubmitButton).performClick();
			SdkHost.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		// After the refusal the form is still on top, not closed.
		assertNotNull(shown(AppResources.ViewIds.registerSubmitButton));
	}

	@Test
	public void theTermsLinkShowsTheServersTermsUntilClosed() throws Exception {
		// The second text is the terms, which is what the link is expected to show.
		CommunityServer.get().setTexts("Privacy.", "Play fair.");
		shown(AppResources.ViewIds.register_entry).performClick();
		TextView policy = (TextView) shown(AppResources.ViewIds.policy_text);
		((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
		SdkHost.await(() -> shown(AppResources.ViewIds.messageText) != null);
		assertEquals("Play fair.", ((TextView) shown(AppResources.ViewIds.messageText)).getText().toString());
		shown(AppResources.ViewIds.messageCloseButton).performClick();
		// Closing the message returns to the register form beneath it.
		assertNotNull(shown(AppResources.ViewIds.register_submit));
	}

	@Test
	public void theTitleBarsBackButtonWearsItsBackground() throws Exception {
		LoginConfig config = new LoginConfig();
		config.useTitleBar = true;
		ElmeTia.showLogin(config);
		shown(AppResources.ViewIds.register_entry).performClick();
		assertNotNull(shown(AppResources.ViewIds.titleBarLeftButton).getBackground());
	}

	@Test
	public void theSingleSnsLayoutsAreaStartsTheSnsLogInAsItsButtonDoes() throws Exception {
		// Saves an earlier Facebook log-in, so the next showLogin shows the single-network layout.
		CoreConfig.getInstance().saveLogin(UserModel.fromJson(new JSONObject()), "facebook");
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		// Registers an app of the Facebook package for plain-text intents, so the package manager
		// reports it installed.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), facebookApp);
		ElmeTia.showLogin(new LoginConfig());
		shown(AppResources.ViewIds.sns_login_container).performClick();
		// A click on the container must start the plug-in activity, just as the network's own
		// button does.
		assertEquals(KTFacebookActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		registerOnServer("bob", "secret1");
		logIn("bob", "wrong12");
		SdkHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("wrong name or password", ShadowToast.getTextOfLatestToast());
		// A refused log-in calls neither callback and sets no user.
		assertTrue(told.isEmpty());
		assertNull(UserManager.getInstance().getCurrentUser());
	}

	@Test
	public void anEmptyFieldIsRefusedByTheFormsOwnCheck() throws Exception {
		// The form checks itself before any request, so the toast is there without waiting.
		logIn("bob", "");
		assertEquals(game.getString(AppResources.StringIds.email_password_required), ShadowToast.getTextOfLatestToast());
		shown(AppResources.ViewIds.register_entry).performClick();
		type(AppResources.ViewIds.nicknameEdit, "alex");
		// The nickname is set but the password is empty, so the register form refuses with its own
		// message.
		shown(AppResources.ViewIds.register_submit).performClick();
		assertEquals(game.getString(AppResources.StringIds.password_required), ShadowToast.getTextOfLatestToast());
		assertTrue(told.isEmpty());
	}
}
