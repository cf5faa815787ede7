/*
 * Starts the NormalAdventure activity and refreshes, then shows, the interstitial through
 * AdViewHelper's static methods. It then reads the first text in the dialog that appears. The
 * default locale must show one exact ad text, and the zh-rCN qualifiers a text with another
 * prefix. The GameNatives shadows are installed for the game's package.
 */
package com.zalriro.NormalAdventure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalriro.NormalAdventure", shadows = { GameNatives.Purchases.class,
		GameNatives.Bridge.class })
public class AdViewHelperTest {

	/** The game refreshes, then shows, its interstitial as its native code does; the text of the ad shown. */
	private static String refreshAndShow() {
		Robolectric.buildActivity(NormalAdventure.class).setup();
		// Advances the main looper by 10 s so that work the activity posted with delays runs
		// before the refresh.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		AdViewHelper.refreshInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		AdViewHelper.showInterstitial();
		// Gives the dialog 500 ms of looper time to appear before it is looked up.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad != null && ad.isShowing());
		return text(ad.findViewById(android.R.id.content));
	}

	// Depth-first in child order: returns the first TextView's text it meets, or null if the
	// subtree holds none.
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// The instanceof check is part of the loop condition, so a view that is neither a TextView
		// nor a group returns null at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = text(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	@Test
	public void anEnglishGameShowsAnAdMobInterstitialForTheOnlineAdMobId() {
		assertTrue(refreshAndShow().equals("AdMob interstitial admob-id-placeholder"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aChineseGameShowsAnAdsMogoInterstitial() {
		assertTrue(refreshAndShow().startsWith("AdsMogo interstitial"));
	}
}
