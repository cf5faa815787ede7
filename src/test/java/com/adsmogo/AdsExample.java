/*
 * Runs four ad-network adapters in Robolectric through a Host that implements both mediation
 * interfaces and turns each callback into a report string. play and playNative each begin by
 * clearing the reports and the native ad list, then call handle and idle the main looper for the
 * adapter's timeout. Only after a successful request do they show and close the ad; every run ends
 * with finish. The reports list is shared by every run, so a caller reads it before the next play.
 */
package com.adsmogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.natives.AdsMogoNativeAdInfo;
import com.adsmogo.natives.AdsMogoNativeCoreListener;
import com.adsmogo.natives.adapters.AdsMogoNativeAdapter;
import com.adsmogo.natives.statistics.AdsCount;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ads example, the AdsMogo host's part and no more: it loads each ad-network adapter by its
 * class name as the host does, hands it a Ration, asks for an ad, shows it, closes it, and prints
 * what the adapter reported to the host. Run: mvn -B -q test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	/**
	 * Loaded with Class.forName, so each must be an adapter's fully qualified name and have the
	 * constructor play or playNative looks up.
	 */
	public static final String CHARTBOOST_INTERSTITIAL = "com.adsmogo.adapters.sdk.ChartboostInterstitialAdapter";
	public static final String CHARTBOOST_VIDEO = "com.adsmogo.adapters.sdk.ChartboostVideoAdapter";
	public static final String BAIDU_VIDEO = "com.adsmogo.adapters.sdk.BaiduVideoAdapter";
	public static final String MOBISAGE = "com.adsmogo.natives.adapters.sdk.MobiSageAdapter";
	/**
	 * The key is set on the Ration as it stands; the tests pass an empty string instead to make
	 * the request fail.
	 */
	public static final String CHARTBOOST_KEY = "{\"AppID\":\"example-app\",\"AppSignature\":\"example-signature\"}";
	public static final String BAIDU_KEY = "{\"AppID\":\"example-app\",\"AdPlaceID\":\"example-place\"}";
	public static final String MOBISAGE_KEY = "{\"PublisherID\":\"example-publisher\",\"slotToken\":\"example-slot\"}";

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.play(CHARTBOOST_INTERSTITIAL, CHARTBOOST_KEY, false);
		host.play(CHARTBOOST_VIDEO, CHARTBOOST_KEY, true);
		host.play(BAIDU_VIDEO, BAIDU_KEY, true);
		host.playNative(MOBISAGE, MOBISAGE_KEY);
	}

	/** The mediation host: what it hands the adapters, and what they report to it. */
	public static class Host implements AdsMogoConfigInterface, AdsMogoNativeCoreListener {

		/** What the last adapter played reported, in order. */
		public final List<String> reports = new ArrayList<>();
		/**
		 * A created, started and resumed activity, handed out by getActivityReference and to the
		 * native adapters.
		 */
		private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		private final FrameLayout view = new FrameLayout(activity);
		private final AdsMogoConfigCenter configCenter = new AdsMogoConfigCenter(128, view);
		private List<AdsMogoNativeAdInfo> infos;

		public Host() {
			activity.setContentView(view);
		}

		/** An interstitial (or video) adapter: request, show (or start the video), close. */
		public List<String> play(String className, String key, boolean video) throws Exception {
			Ration ration = new Ration();
			ration.key = key;
			// Looks up the (AdsMogoConfigInterface, Ration) constructor; an adapter without it
			// throws NoSuchMethodException out of the test.
			AdsMogoAdapter adapter = (AdsMogoAdapter) Class.forName(className)
					.getConstructor(AdsMogoConfigInterface.class, Ration.class).newInstance(this, ration);
			begin(className);
			adapter.handle();
			// Runs the main looper's tasks that fall due within the adapter's timeout, so a
			// request answered late, or failed by that timeout, has reported by now.
			idle(AdsMogoAdapter.TIMEOUT_MS);
			// A failed request skips show and close, leaving only its failure in the reports
			// before finish.
			if (reports.contains("request ready")) {
				step("show");
				if (video) {
					adapter.startVideo();
				} else {
					adapter.showInterstitialAd();
				}
				idle(0);
				step("close");
				// A dialog the ad left open is closed by its positive button; the minute of looper
				// time after it lets a close that comes on a delay, such as a video's end, report.
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
				idle(60000);
			}
			adapter.finish();
			// Returns the live list, not a copy; the next begin clears it.
			return reports;
		}

		/** A native adapter: request one ad, attach each ad to the view, close. */
		public List<String> playNative(String className, String key) throws Exception {
			// The native adapters take their own Ration class; nid and type come back in the
			// AdsCount text the tests compare.
			com.adsmogo.natives.model.Ration ration = new com.adsmogo.natives.model.Ration();
			ration.key = key;
			ration.nid = "example-nid";
			ration.type = "example-type";
			AdsMogoNativeAdapter adapter = (AdsMogoNativeAdapter) Class.forName(className)
					.getConstructor(com.adsmogo.natives.model.Ration.class, Activity.class).newInstance(ration, activity);
			adapter.adsMogoNativeCoreListener = this;
			begin(className);
			adapter.handle(1);
			idle(AdsMogoNativeAdapter.TIMEOUT_MS);
			// A failed request may also set infos, possibly to null; show runs only when a list
			// arrived.
			if (infos != null) {
				step("show");
				for (AdsMogoNativeAdInfo info : infos) {
					// Each ad is attached through its own listener; the native test expects a
					// "shown" report from it.
					info.getAdsMogoNativeAdapterListener().onAttachAdView(view);
				}
				step("close");
				// Empties the view so the next run starts with no ad views in it.
				view.removeAllViews();
			}
			adapter.finish();
			adapter.clearCache();
			return reports;
		}

		private void begin(String className) {
			reports.clear();
			infos = null;
			// Prints the simple class name, e.g. com.adsmogo.adapters.sdk.BaiduVideoAdapter gives
			// "BaiduVideoAdapter requests an ad".
			step(className.substring(className.lastIndexOf('.') + 1) + " requests an ad");
		}

		private void step(String text) {
			System.out.println("> " + text);
		}

		/**
		 * Only report adds to the list; step just prints, so steps never change a test's result.
		 */
		private void report(String text) {
			reports.add(text);
			System.out.println("  reported: " + text);
		}

		private static void idle(long ms) {
			// Advances the paused main looper's clock by ms, running each task that falls due;
			// idle(0) runs only tasks already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}

		@Override
		public WeakReference<Activity> getActivityReference() {
			return new WeakReference<>(activity);
		}

		@Override
		public AdsMogoConfigCenter getAdsMogoConfigCenter() {
			return configCenter;
		}

		@Override
		public void onRequestResult(AdsMogoAdapter adapter, boolean success) {
			report(success ? "request ready" : "request failed");
		}

		@Override
		public void onShowSucceed(AdsMogoAdapter adapter) {
			report("shown");
		}

		@Override
		public void onClick(AdsMogoAdapter adapter) {
			report("clicked");
		}

		@Override
		public void onClosed(AdsMogoAdapter adapter, boolean isAutomaticClosing) {
			report("closed");
		}

		@Override
		public void onVideoReward(AdsMogoAdapter adapter, int reward) {
			report("reward " + reward);
		}

		@Override
		public String getAppID() {
			return "example-mogo-app";
		}

		@Override
		public void onRequestResult(AdsMogoNativeAdapter adapter, boolean success, AdsCount ads,
				List<AdsMogoNativeAdInfo> infos) {
			// The parameter shadows the field, so this.infos is what keeps the list for
			// playNative.
			this.infos = infos;
			report((success ? "request ready " : "request failed ") + ads);
		}

		@Override
		public void onAttachAdView(AdsCount adsCount) {
			report("shown " + adsCount);
		}

		@Override
		public void onClickAd(AdsCount adsCount) {
			report("clicked " + adsCount);
		}
	}
}
