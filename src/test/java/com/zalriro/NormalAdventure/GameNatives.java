package com.zalriro.NormalAdventure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For the runner and tests: the game's native callbacks, which have no library here. Each call is
 * recorded in StartApp.NATIVE_CALLS as "NAME ARGS". A test class uses them with
 * @Config(instrumentedPackages = "com.zalriro.NormalAdventure", shadows = {GameNatives.Purchases.class, GameNatives.Bridge.class}).
 */
public class GameNatives {

	/**
	 * Replaces MyIAPHelper's native static methods; each call is recorded as its name followed by
	 * its arguments.
	 */
	@Implements(MyIAPHelper.class)
	public static class Purchases {

		@Implementation
		protected static void purchaseFinishedInMangager(String skuName, boolean isSuccess) {
			// Recorded as, for example, "purchaseFinishedInMangager normal.coin1 false".
			StartApp.NATIVE_CALLS.add("purchaseFinishedInMangager " + skuName + " " + isSuccess);
		}

		@Implementation
		protected static void restoreInMangager(String skuName) {
			StartApp.NATIVE_CALLS.add("restoreInMangager " + skuName);
		}

		@Implementation
		protected static void setPriceInMangager(String skuName, String price) {
			StartApp.NATIVE_CALLS.add("setPriceInMangager " + skuName + " " + price);
		}
	}

	/**
	 * Replaces AndroidBridgeManager's native callbacks. StartApp.NATIVE_CALLS is a shared static
	 * list, so tests must clear it themselves.
	 */
	@Implements(AndroidBridgeManager.class)
	public static class Bridge {

		@Implementation
		protected static void i18nFileChossedInMangager(String filePath) {
			StartApp.NATIVE_CALLS.add("i18nFileChossedInMangager " + filePath);
		}

		@Implementation
		protected static void rewardReceivedInMangager(String typeId, int value) {
			StartApp.NATIVE_CALLS.add("rewardReceivedInMangager " + typeId + " " + value);
		}
	}
}
