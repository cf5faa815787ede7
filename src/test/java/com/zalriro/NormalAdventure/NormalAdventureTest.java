/*
 * Before each test, starts the game and opens its language-file chooser with
 * AndroidBridgeManager.nativeShowI18NDialog. One test writes a file, picks it and expects one
 * i18nFileChossedInMangager call with its absolute path. The other cancels the chooser and expects
 * no native calls at all. NATIVE_CALLS is static, so it is cleared both before and after each
 * test.
 */
package com.zalriro.NormalAdventure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalriro.NormalAdventure", shadows = { GameNatives.Purchases.class,
		GameNatives.Bridge.class })
public class NormalAdventureTest {

	@Before
	public void openChooser() {
		// Cleared before the start, so the empty list expected on cancel also shows that starting
		// and opening the chooser record nothing.
		StartApp.NATIVE_CALLS.clear();
		Robolectric.buildActivity(NormalAdventure.class).setup();
		AndroidBridgeManager.nativeShowI18NDialog();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		StartApp.NATIVE_CALLS.clear();
	}

	@Test
	public void aFilePickedInAFolderHandsTheGameItsPath() throws Exception {
		File lang = new File(Environment.getExternalStorageDirectory(), "i18n/lang.txt");
		lang.getParentFile().mkdirs();
		// The file is written before the chooser is opened again, so the new chooser can list it.
		Files.writeString(lang.toPath(), "greeting=Hello");
		AndroidBridgeManager.nativeShowI18NDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks item 1 in the latest dialog, then item 1 in whatever dialog that click opened;
		// the path must reach the game exactly once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(List.of("i18nFileChossedInMangager " + lang.getAbsolutePath()), StartApp.NATIVE_CALLS);
	}

	@Test
	public void aCancelledChooserHandsTheGameNothing() {
		// Cancels the chooser opened in the @Before method.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals(List.of(), StartApp.NATIVE_CALLS);
	}
}
