/*
 * Drives purchases through MyIAPHelper.nativeBuyItem and checks the native callbacks recorded in
 * StartApp.NATIVE_CALLS. With the store unpaid, starting restores nothing and a purchase is
 * reported as failed. With a paid answer, both purchases fail, and a restart reports only the
 * three prices in order. With the helper's static instance cleared, a purchase reports nothing and
 * records nothing. The billing service and the call list are static, so tearDown resets both after
 * every test.
 */
package com.zalriro.NormalAdventure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.elmetia.open.SdkHost;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalriro.NormalAdventure", shadows = { GameNatives.Purchases.class,
		GameNatives.Bridge.class })
public class MyIAPHelperTest {

	// The prices must come back verbatim in the setPriceInMangager lines.
	private static final Map<String, String> PRICES = Map.of("normal.coin1", "$0.99", "normal.coin2", "$1.99",
			"normal.removead", "$2.99");
	// An alias of the shared static list, so clearing it here clears StartApp.NATIVE_CALLS itself.
	private final List<String> calls = StartApp.NATIVE_CALLS;

	@After
	public void tearDown() {
		InAppBillingService.reset();
		calls.clear();
	}

	/** The game starts, and with it the billing setup and the restore. */
	private static void startGame() {
		Robolectric.buildActivity(NormalAdventure.class).setup();
		// Runs the work that setup posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void buy(String sku) throws InterruptedException {
		int before = calls.size();
		MyIAPHelper.nativeBuyItem(sku);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// Waits through SdkHost.await until at least one new call has been recorded after the
		// purchase.
		SdkHost.await(() -> calls.size() > before);
	}

	@Test
	public void anUnpaidStoreRestoresNothingAndTheGameIsToldABoughtCoinFailed() throws Exception {
		startGame();
		// Empty: starting against an unpaid store produced no restore and no price callbacks.
		assertEquals(List.of(), calls);
		buy("normal.coin1");
		assertEquals(List.of("purchaseFinishedInMangager normal.coin1 false"), calls);
	}

	/** The stand-in can't sign for the store: a paid answer, then the owned one, fail, and only prices are restored. */
	@Test
	public void aPaidAnswerWithoutTheStoresSignatureFailsAndIsNotRestoredButThePricesArrive() throws Exception {
		startGame();
		InAppBillingService.answerPaid(PRICES);
		buy("normal.removead");
		buy("normal.removead");
		// A second start runs the restore again, now against the paid answer.
		startGame();
		// The order is exact: both failures first, then the prices in the order coin1, coin2,
		// removead, and no restored purchase.
		assertEquals(List.of("purchaseFinishedInMangager normal.removead false",
				"purchaseFinishedInMangager normal.removead false", "setPriceInMangager normal.coin1 $0.99",
				"setPriceInMangager normal.coin2 $1.99", "setPriceInMangager normal.removead $2.99"), calls);
	}

	@Test
	public void aPurchaseBeforeInitDoesNothing() throws Exception {
		// Clears the private static instance by reflection, as if the helper had never been set
		// up.
		ReflectionHelpers.setStaticField(MyIAPHelper.class, "instance", null);
		InAppBillingService.answerPaid(PRICES);
		MyIAPHelper.nativeBuyItem("normal.coin1");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// The sleep and the extra idle give any late work time to report before the list is
		// checked.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), calls);
		// The billing service's purchase list must also stay empty.
		assertEquals(List.of(), InAppBillingService.getPurchases().getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}
}
