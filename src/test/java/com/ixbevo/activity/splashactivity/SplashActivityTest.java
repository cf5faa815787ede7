/*
 * Checks that SplashActivity finishes on its own and starts the game activity whose class name is
 * asserted. The loop only sleeps and never idles the main looper, waiting up to 400 × 50 ms, about
 * 20 s of real time, for the splash to finish.
 */
package com.ixbevo.activity.splashactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startsTheManifestsOriginalActivityAfterTwoSeconds() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		for (int i = 0; !splash.isFinishing() && i < 400; i++) {
			Thread.sleep(50);
		}
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.zalriro.NormalAdventure.NormalAdventure", next.getComponent().getClassName());
	}
}
