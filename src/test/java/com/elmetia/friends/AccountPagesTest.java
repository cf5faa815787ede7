/*
 * Drives the community SDK's account pages through their views: log-in, registration, log-out,
 * profile settings, password reset, another user's profile and an auth error. Each test opens the
 * SDK with SdkHost.open and clicks the tab at index 3, where the log-in page shows while logged
 * out; tearDown closes it. The helpers find views only in the page on top of PageManager, so each
 * acts on whatever page the last step left there. Server answers come later, so tests wait with
 * SdkHost.await, then assert again so a wait that ran out still fails.
 */
package com.elmetia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.activity.ElmeTiaActivity;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.manager.UserManager;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseObject;
import com.elmetia.open.SdkHost;
import com.elmetia.res.AppResources;
import com.elmetia.tab.TabPageManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

	/**
	 * Kept so tearDown can close the activity SdkHost.open started.
	 */
	private ActivityController<ElmeTiaActivity> host;

	@After
	public void tearDown() {
		SdkHost.close(host);
	}

	/** Opens the SDK on the Me tab, which shows the log-in page while logged out. */
	private void openMeTab() throws Exception {
		host = SdkHost.open();
		TabPageManager.getInstance().getPageAt(3).getTabIndicator().performClick();
	}

	private static View view(int id) {
		// Searches only the top page's view; an id missing there gives null, and type or tap then
		// throw NullPointerException.
		return PageManager.top().getPageView().findViewById(id);
	}

	private static void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private static void tap(int id) {
		view(id).performClick();
	}

	private static void awaitToast(String text) throws InterruptedException {
		SdkHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The first tap opens the register page from the log-in page; the second, found now in the
	 * register page on top, submits it.
	 */
	private static void register(String nickname, String password) throws InterruptedException {
		tap(AppResources.ViewIds.registerButton);
		type(AppResources.ViewIds.nicknameEdit, nickname);
		type(AppResources.ViewIds.passwordEdit, password);
		tap(AppResources.ViewIds.registerButton);
		// Registration has finished once the root page is on top.
		SdkHost.await(() -> PageManager.top() instanceof RootPage);
	}

	/**
	 * Does not wait; callers await the toast or the logged-in user.
	 */
	private static void logIn(String nickname, String password) {
		type(AppResources.ViewIds.email_input, nickname);
		type(AppResources.ViewIds.password_input, password);
		tap(AppResources.ViewIds.email_login_button);
	}

	private static void changeNickname(String nickname) {
		tap(AppResources.ViewIds.nickname_item);
		type(AppResources.ViewIds.primaryInput, nickname);
		tap(AppResources.ViewIds.submitButton);
	}

	private static void openSettings() {
		((BasePage2) PageManager.top()).goNextPage(new ProfileSettingsPage(true));
	}

	private static void logOut() {
		openSettings();
		tap(AppResources.ViewIds.logout_button);
		// Log-out asks in a dialog whose button is found by resource name in the app's package;
		// the tests then expect no current user and the log-in page on top.
		ShadowDialog.getLatestDialog().findViewById(RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("lanvotec_dialog_negative_button", "id", RuntimeEnvironment.getApplication().getPackageName()))
				.performClick();
	}

	@Test
	public void registeringShowsTheOwnProfileWithItsCounts() throws Exception {
		openMeTab();
		register("alex", "secret1");
		assertEquals("alex", UserManager.getInstance().getCurrentUser().nickname);
		// The nickname shows only after the profile loads, hence the wait before the assert.
		SdkHost.await(() -> "alex".equals(((TextView) view(AppResources.ViewIds.nickname)).getText().toString()));
		assertEquals("alex", ((TextView) view(AppResources.ViewIds.nickname)).getText().toString());
		SdkHost.await(() -> "(0)".equals(((TextView) view(AppResources.ViewIds.topicCount)).getText().toString()));
		assertEquals("(0)", ((TextView) view(AppResources.ViewIds.topicCount)).getText().toString());
	}

	@Test
	public void registerPageRefusesAnEmptyNicknameAndATooShortPassword() throws Exception {
		openMeTab();
		tap(AppResources.ViewIds.registerButton);
		type(AppResources.ViewIds.passwordEdit, "secret1");
		// With the nickname empty the page refuses with a toast; then a 3-character password falls
		// under the 6 to 18 the next toast names, and the register page stays on top.
		tap(AppResources.ViewIds.registerButton);
		assertEquals("Enter a nickname.", ShadowToast.getTextOfLatestToast());
		type(AppResources.ViewIds.nicknameEdit, "alex");
		type(AppResources.ViewIds.passwordEdit, "abc");
		tap(AppResources.ViewIds.registerButton);
		assertEquals("The password must have 6 to 18 characters.", ShadowToast.getTextOfLatestToast());
		assertTrue(PageManager.top() instanceof RegisterPage);
	}

	@Test
	public void logOutThenAWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		openMeTab();
		register("alex", "secret1");
		logOut();
		assertNull(UserManager.getInstance().getCurrentUser());
		assertTrue(PageManager.top() instanceof LoginPage);
		logIn("alex", "wrongpw");
		// The server's refusal shows as a toast, and the log-in page stays for the next try.
		awaitToast("wrong name or password");
		logIn("alex", "secret1");
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		assertTrue(PageManager.top() instanceof RootPage);
	}

	@Test
	public void nicknameAndGenderChangesShowAfterReopening() throws Exception {
		openMeTab();
		register("alex", "secret1");
		openSettings();
		changeNickname("alexis");
		SdkHost.await(() -> PageManager.top() instanceof ProfileSettingsPage);
		tap(AppResources.ViewIds.gender_item);
		// The gender choices open in a popup whose content is a ListView; item 2 saves gender 2,
		// which the reopened page shows as "Female".
		ListView genders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		genders.performItemClick(null, 2, 2);
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser().gender == 2);
		// Closing and reopening builds a new settings page, so its texts come from the saved user,
		// not from the edited one.
		PageManager.top().close();
		openSettings();
		assertEquals("alexis", ((TextView) view(AppResources.ViewIds.nickname_text)).getText().toString());
		assertEquals("Female", ((TextView) view(AppResources.ViewIds.gender_text)).getText().toString());
	}

	@Test
	public void aSecondNicknameChangeWithinTheLockShowsTheUnlockDate() throws Exception {
		openMeTab();
		register("alex", "secret1");
		openSettings();
		changeNickname("alexis");
		SdkHost.await(() -> PageManager.top() instanceof ProfileSettingsPage);
		// A second change right after the first is refused while the lock lasts; the toast must
		// hold a digit of the unlock date, and the nickname stays "alexis".
		changeNickname("alexander");
		SdkHost.await(() -> ShadowToast.getTextOfLatestToast().startsWith("This account is blocked until "));
		assertTrue(ShadowToast.getTextOfLatestToast().matches("This account is blocked until .*\\d.*\\."));
		assertEquals("alexis", UserManager.getInstance().getCurrentUser().nickname);
	}

	@Test
	public void aPickedImageBecomesTheAvatar() throws Exception {
		openMeTab();
		register("alex", "secret1");
		openSettings();
		tap(AppResources.ViewIds.avatar_item);
		// The avatar item starts an activity; its intent builds GetPhotoActivity, whose own
		// started picker is answered with a 40 by 40 PNG file's URI.
		Intent pick = shadowOf(host.get()).getNextStartedActivity();
		Activity photo = Robolectric.buildActivity(GetPhotoActivity.class, pick).setup().get();
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		awaitToast("Profile saved.");
		// The new head URL must point under the server's /images/ path.
		assertTrue(UserManager.getInstance().getCurrentUser().headUrl.contains("/images/"));
	}

	@Test
	public void aChangedPasswordLogsIn() throws Exception {
		openMeTab();
		register("alex", "secret1");
		openSettings();
		tap(AppResources.ViewIds.password_item);
		// primaryInput takes the current password and secondaryInput the new one; logging in with
		// the new one shows it was saved.
		type(AppResources.ViewIds.primaryInput, "secret1");
		type(AppResources.ViewIds.secondaryInput, "newpass1");
		tap(AppResources.ViewIds.submitButton);
		SdkHost.await(() -> PageManager.top() instanceof ProfileSettingsPage);
		logOut();
		logIn("alex", "newpass1");
		SdkHost.await(() -> UserManager.getInstance().getCurrentUser() != null);
		assertEquals("alex", UserManager.getInstance().getCurrentUser().nickname);
	}

	@Test
	public void aClosedSettingsPageIsNoLongerOwedLogInChanges() throws Exception {
		openMeTab();
		register("alex", "secret1");
		openSettings();
		BasePage2 settings = PageManager.top();
		settings.close();
		UserManager.getInstance().logout();
		// After the page closes, a log-out leaves it nothing: consumeChanges for it gives null.
		assertNull(UserManager.getInstance().consumeChanges(settings));
	}

	@Test
	public void settingsShowThePrivacyPolicy() throws Exception {
		openMeTab();
		register("alex", "secret1");
		openSettings();
		tap(AppResources.ViewIds.privacy_policy_item);
		SdkHost.await(() -> PageManager.top() instanceof PrivacyPolicyPage);
		assertTrue(((TextView) view(AppResources.ViewIds.privacy_policy_text)).getText().length() > 0);
	}

	@Test
	public void forgotPasswordSendsTheResetMail() throws Exception {
		openMeTab();
		tap(AppResources.ViewIds.forgot_password_button);
		// This page's views come from AppResources.id, not ViewIds.
		type(AppResources.id.authpage_input_email, "alex@example.com");
		tap(AppResources.id.authpage_send);
		awaitToast("The e-mail has been sent.");
	}

	@Test
	public void anotherUsersProfileSendsAFriendRequest() throws Exception {
		openMeTab();
		register("sam", "secret1");
		// Copied before logout, which clears the current user; the copy opens sam's profile for
		// alex.
		UserModel sam = UserManager.getInstance().getCurrentUser().copy();
		UserManager.getInstance().logout();
		register("alex", "secret1");
		PageManager.top().goNextPage(new UserProfilePage(true, sam));
		SdkHost.await(() -> "sam".equals(((TextView) view(AppResources.ViewIds.nickname)).getText().toString()));
		tap(AppResources.ViewIds.addFriendButton);
		awaitToast("Friend request sent.");
	}

	@Test
	public void anAuthErrorLogsOutAndOpensTheLogInPage() throws Exception {
		openMeTab();
		register("alex", "secret1");
		// A failed answer with the server's AUTH_INVALID code, fed straight to AuthCheckListener
		// for the top page, must log out and put the log-in page on top.
		new AuthCheckListener(PageManager.top(), null).onResponse(new ResponseObject(0, false, CommunityServer.AUTH_INVALID));
		assertNull(UserManager.getInstance().getCurrentUser());
		assertTrue(PageManager.top() instanceof LoginPage);
	}
}
