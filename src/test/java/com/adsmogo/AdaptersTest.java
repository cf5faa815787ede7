/*
 * Checks each ad-network adapter by the exact, ordered list of what it reports to the mediation
 * host. A Host loads the adapter by class name, drives request, show and close, and returns its
 * report list, which each test compares whole with assertEquals. An interstitial or video adapter
 * reports plain words, while a native adapter's reports carry the text of its AdsCount.
 */
package com.adsmogo;

import static com.adsmogo.AdsExample.BAIDU_KEY;
import static com.adsmogo.AdsExample.BAIDU_VIDEO;
import static com.adsmogo.AdsExample.CHARTBOOST_INTERSTITIAL;
import static com.adsmogo.AdsExample.CHARTBOOST_KEY;
import static com.adsmogo.AdsExample.CHARTBOOST_VIDEO;
import static com.adsmogo.AdsExample.MOBISAGE;
import static com.adsmogo.AdsExample.MOBISAGE_KEY;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.adsmogo.AdsExample.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad-network adapters under the mediation host's calls: request, show, close. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	@Test
	public void chartboostInterstitialIsCachedShownAndClosed() throws Exception {
		assertEquals(asList("request ready", "shown", "closed"),
				new Host().play(CHARTBOOST_INTERSTITIAL, CHARTBOOST_KEY, false));
	}

	@Test
	public void chartboostVideoPaysItsRewardBeforeClosing() throws Exception {
		// The video's reward report must fall between shown and closed; the interstitial run above
		// has no reward at all.
		assertEquals(asList("request ready", "shown", "reward 10", "closed"),
				new Host().play(CHARTBOOST_VIDEO, CHARTBOOST_KEY, true));
	}

	@Test
	public void baiduVideoClosesWhenItEnds() throws Exception {
		assertEquals(asList("request ready", "shown", "closed"), new Host().play(BAIDU_VIDEO, BAIDU_KEY, true));
	}

	@Test
	public void mobiSageAdIsCountedWhenAttached() throws Exception {
		assertEquals(asList("request ready {adn=1, adr=1, ads=[example-type|example-slot-1]}",
				"shown {appid=example-mogo-app, nid=example-nid, type=example-type, nwid=example-type, adsize=80, adid=example-slot-1}"),
				new Host().playNative(MOBISAGE, MOBISAGE_KEY));
	}

	/** Each fails its own way: a bad key at once, the Chartboost video by the host's timeout. */
	@Test
	public void anEmptyKeyReportsAFailedRequest() throws Exception {
		Host host = new Host();
		// One Host serves every adapter here: each play clears and returns the same list, so each
		// result is checked before the next play.
		for (String adapter : asList(CHARTBOOST_INTERSTITIAL, CHARTBOOST_VIDEO, BAIDU_VIDEO)) {
			// The adapter's class name is the assertion message, so a failure names the adapter.
			assertEquals(adapter, asList("request failed"), host.play(adapter, "", true));
		}
		assertEquals(asList("request failed {adn=1, adr=0}"), host.playNative(MOBISAGE, ""));
	}
}
