package com.zalriro.NormalAdventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

	private static final Map<String, String> PRICES = Map.of("normal.coin1", "$0.99", "normal.coin2", "$1.99",
			"normal.removead", "$2.99");
	private final List<String> calls = StartApp.NATIVE_CALLS;

	@After
	public void tearDown() {
		InAppBillingService.reset();
		calls.clear();
	}

	/** The game starts, and with it the billing setup and the restore. */
	private static void startGame() {
		Robolectric.buildActivity(NormalAdventure.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void buy(String sku) throws InterruptedException {
		int before = calls.size();
		MyIAPHelper.nativeBuyItem(sku);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		SdkHost.await(() -> calls.size() > before);
	}

	@Test
	public void anUnpaidStoreRestoresNothingAndTheGameIsToldABoughtCoinFailed() throws Exception {
		startGame();
		assertEquals(List.of(), calls);
		buy("normal.coin1");
		assertEquals(List.of("purchaseFinishedInMangager normal.coin1 false"), calls);
	}

	@Test
	public void aPaidCoinIsReportedAsASuccessAndConsumed() throws Exception {
		InAppBillingService.answerPaid(PRICES);
		startGame();
		buy("normal.coin1");
		calls.clear();
		buy("normal.coin1");
		assertEquals(List.of("purchaseFinishedInMangager normal.coin1 true"), calls);
		assertFalse(InAppBillingService.getPurchases().containsKey("normal.coin1"));
	}

	@Test
	public void aRestoreReportsTheOwnedAdRemoverAndEachPrice() throws Exception {
		InAppBillingService.answerPaid(PRICES);
		startGame();
		buy("normal.removead");
		calls.clear();
		startGame();
		assertEquals(List.of("restoreInMangager normal.removead", "setPriceInMangager normal.coin1 $0.99",
				"setPriceInMangager normal.coin2 $1.99", "setPriceInMangager normal.removead $2.99"), calls);
	}

	@Test
	public void anOwnedAdRemoverAnsweredAsAlreadyOwnedCountsAsASuccess() throws Exception {
		InAppBillingService.answerPaid(PRICES);
		startGame();
		buy("normal.removead");
		calls.clear();
		buy("normal.removead");
		assertEquals(List.of("purchaseFinishedInMangager normal.removead true"), calls);
	}

	@Test
	public void aPurchaseBeforeInitDoesNothing() throws Exception {
		ReflectionHelpers.setStaticField(MyIAPHelper.class, "instance", null);
		InAppBillingService.answerPaid(PRICES);
		MyIAPHelper.nativeBuyItem("normal.coin1");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), calls);
		assertEquals(Map.of(), InAppBillingService.getPurchases());
	}
}
