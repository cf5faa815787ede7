package com.zalriro.NormalAdventure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's native library: records the native callbacks in StartApp.NATIVE_CALLS.
 * Use with @Config(shadows = ShadowAndroidBridgeManager.class, instrumentedPackages =
 * "com.zalriro.NormalAdventure.AndroidBridgeManager").
 */
@Implements(AndroidBridgeManager.class)
public class ShadowAndroidBridgeManager {

	@Implementation
	protected static void rewardReceivedInMangager(String typeId, int value) {
		StartApp.NATIVE_CALLS.add("rewardReceivedInMangager " + typeId + " " + value);
	}

	@Implementation
	protected static void i18nFileChossedInMangager(String filePath) {
		StartApp.NATIVE_CALLS.add("i18nFileChossedInMangager " + filePath);
	}
}
