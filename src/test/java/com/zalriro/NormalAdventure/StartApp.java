/*
 * Runs the app as a scripted session inside a Robolectric test. It first registers packages that
 * answer Facebook, gallery, browser and market intents, then starts the test server. It keeps its
 * own activity stack: settle drains the main looper, opens started activities and tears down
 * finished ones. report prints the screen's texts, new toasts and new native calls, then saves a
 * PNG. find, tap and press search window roots topmost first and click the way a user would.
 */
package com.zalriro.NormalAdventure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.login.LoginConfig;
import com.elmetia.open.ElmeTia;
import com.ixbevo.activity.splashactivity.SplashActivity;

import server.TestServer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: Robolectric is the app's host. It launches the splash, lets 2 s pass, starts
 * the activity the splash started, then plays the user steps of the file named by -Dsteps, one a
 * line: "tap TEXT-OR-ID", "type ID TEXT", "back", "wait MS", "game CLASS.METHOD [ARGS]", "pick FILE"
 * (answers the open gallery with an image file), "press TEXT-OR-ID" (a long press, which reaches a list row's as
 * a tap reaches its click), "login [TITLE-BAR] [SKIN]" (the game opens the SDK's log-in screens; their
 * callbacks to the game are printed with the native ones). The host has the Facebook app, a gallery, a browser
 * and a store app (market: links). After each
 * step it prints what the screen shows and saves a PNG of it under target/screens/. The community
 * server's stand-in runs in-process where the manifest points. -Dqualifiers=zh-rCN (Robolectric's
 * qualifiers) starts it on that locale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.zalriro.NormalAdventure", shadows = { GameNatives.Purchases.class,
		GameNatives.Bridge.class })
public class StartApp {

	/** The game's native callbacks, recorded by the shadows that stand in for the native library. */
	public static final List<String> NATIVE_CALLS = new ArrayList<>();

	// Controllers in launch order, the last being the activity on top; open adds to it and settle
	// removes finished entries.
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	// shots numbers the PNG files; toasts and calls count what has already been printed, so each
	// report prints only what is new.
	private int shots, toasts, calls;

	@Test
	public void run() throws Exception {
		// An empty or missing property leaves Robolectric's qualifiers as configured.
		if (!System.getProperty("qualifiers", "").isEmpty()) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		// With this on, starting an activity the manifest does not declare fails.
		shadowOf(app()).checkActivities(true);
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		// Registers a package that resolves text/plain intents, so code checking for the Facebook
		// app finds one.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), facebookApp);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		// Browser and store get VIEW filters for http, https and market links; such intents carry
		// no component, so open only prints them.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
		ComponentName store = new ComponentName("com.android.store", "com.android.store.Store");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, market);
		// Started before the splash so requests made during startup reach it.
		TestServer.start();
		stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
		System.out.println("> start");
		report();
		Thread.sleep(2000);
		// After a fixed 2 s, polls up to a further 400 × 50 ms for the splash to finish.
		for (int i = 0; i < 400 && !top().isFinishing(); i++) {
			Thread.sleep(50);
		}
		System.out.println("> 2 s later");
		// Opens the activity the splash started, so the second report shows it.
		settle();
		report();
		String steps = System.getProperty("steps", "");
		if (steps.isEmpty()) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get(steps))) {
			line = line.trim();
			// Stops replaying once the app has closed, for example after back on the last
			// activity.
			if (stack.isEmpty()) {
				return;
			}
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// A limit of 3 gives the command, the first word and the rest, so "type name Hello
				// world" keeps "Hello world" in one piece.
				step(line.split("\\s+", 3));
			} catch (Exception e) {
				// A failing step is printed and the run goes on; the screen is still settled and
				// reported.
				System.out.println("! " + e);
			}
			settle();
			report();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// Callers reach this only while the stack is non-empty.
	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void step(String[] w) throws Exception {
		switch (w[0]) {
		case "tap":
			// A text split by the limit is joined back with one space, so "tap Sign in" looks up
			// "Sign in"; several spaces in a row collapse to one.
			tap(find(w.length > 2 ? w[1] + " " + w[2] : w[1]));
			break;
		case "press":
			press(find(w.length > 2 ? w[1] + " " + w[2] : w[1]));
			break;
		case "type":
			((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "back":
			// A showing dialog takes back before the activity does.
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
			break;
		case "wait":
			long ms = Long.parseLong(w[1]);
			Thread.sleep(ms);
			// Sleeps in real time for background threads, then advances the main looper clock by
			// the same amount so posts due by then run.
			ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
			break;
		case "login":
			// Missing words mean no title bar and skin 0; parseBoolean is true only for "true",
			// ignoring case.
			login(w.length > 1 && Boolean.parseBoolean(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
			break;
		case "pick":
			shadowOf(top()).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new java.io.File(w[1]).getAbsoluteFile())));
			break;
		case "game":
			// The rest of the line is split on whitespace into one string per argument.
			game(w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]);
			break;
		default:
			// Printed by the replay loop, which then moves on to the next line.
			throw new IllegalArgumentException("unknown step");
		}
	}

	/** The game opens the SDK's log-in screens, and records what they tell it. */
	private static void login(boolean useTitleBar, int skin) {
		// Both callbacks add to NATIVE_CALLS, so report prints them with the native lines.
		LoginConfig config = new LoginConfig();
		config.useTitleBar = useTitleBar;
		config.skin = skin;
		config.loginCallback = new LoginConfig.LoginCallback() {
			@Override
			public void onLoggedIn(Context context) {
				NATIVE_CALLS.add("onLoggedIn");
			}
		};
		config.loginListener = new LoginConfig.LoginListener() {
			@Override
			public void onLoginResult(boolean success, String userId, String error) {
				NATIVE_CALLS.add("onLoginResult " + success + " " + userId);
			}
		};
		ElmeTia.showLogin(config);
	}

	/** Calls a static method of com.zalriro.NormalAdventure as the game's native code does. */
	private void game(String target, String[] args) throws Exception {
		// Splits at the last dot, so "MyIAPHelper.nativeBuyItem" loads
		// com.zalriro.NormalAdventure.MyIAPHelper and looks for nativeBuyItem.
		int dot = target.lastIndexOf('.');
		Class<?> cls = Class.forName(getClass().getPackage().getName() + "." + target.substring(0, dot));
		for (Method m : cls.getDeclaredMethods()) {
			// The first declared method whose name and parameter count both match is used.
			if (m.getName().equals(target.substring(dot + 1)) && m.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> t = m.getParameterTypes()[i];
					// Only int and boolean parameters are parsed; any other parameter gets the
					// word as written.
					values[i] = t == int.class ? Integer.valueOf(args[i])
							: t == boolean.class ? Boolean.valueOf(args[i]) : args[i];
				}
				// A null receiver, since the target is called as a static method.
				Object result = m.invoke(null, values);
				if (m.getReturnType() != void.class) {
					System.out.println("  game <- " + result);
				}
				return;
			}
		}
		throw new NoSuchMethodException(target);
	}

	private void tap(View view) {
		// Text holding a ClickableSpan is tapped by running the first span's onClick, as tapping a
		// link in the text would.
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			ClickableSpan[] links = ((Spanned) ((TextView) view).getText()).getSpans(0,
					((TextView) view).length(), ClickableSpan.class);
			if (links.length > 0) {
				links[0].onClick(view);
				return;
			}
		}
		// Walks up from the view: the first view with a click listener is clicked, and a row
		// sitting directly in an AdapterView gets an item click with its position and id.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// Reached only when nothing up the chain took the tap.
		view.performClick();
	}

	/** A long press reaches the first view up from this one that takes it, or the list's item long-press: a row's. */
	private void press(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isLongClickable()) {
				v.performLongClick();
				return;
			}
			// Only a list that has an item long-click listener takes the press here; otherwise the
			// walk goes on upward.
			if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemLongClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performLongClick();
	}

	/** The visible view showing this text, or with this id name: the topmost window and view first. */
	private View find(String key) {
		// Roots are searched topmost first, and the first match wins.
		for (View root : roots()) {
			View found = find(root, key);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("no view " + key);
	}

	private View find(View v, String key) {
		// A hidden view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ViewGroup) {
			// Children are searched last to first, since later children draw on top, and before
			// the view itself, so the deepest match wins.
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) v).getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		if (v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Matches on exact text first, then on the id's resource entry name.
		return key.equals(idName(v)) ? v : null;
	}

	private static String idName(View v) {
		try {
			// Ids that are not resource ids make getResourceEntryName throw; that case gives null.
			return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered, and only while it is still showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Window roots, the topmost first: an open popup, an open dialog, then the activity. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** Runs what is posted, starts the activities asked for and closes the finished ones. */
	private void settle() throws Exception {
		// At most 50 rounds; each one idles the looper, then opens one started activity or closes
		// one finished one, so chains of launches and finishes settle within the bound.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				open(next);
				continue;
			}
			int finished = -1;
			for (int j = 0; j < stack.size(); j++) {
				// If several are finishing, the highest index, the one nearest the top, is handled
				// first.
				if (stack.get(j).get().isFinishing()) {
					finished = j;
				}
			}
			if (finished < 0) {
				return;
			}
			ActivityController<? extends Activity> c = stack.remove(finished);
			// An activity below the top was already paused and stopped by open, so it is only
			// destroyed.
			if (finished < stack.size()) {
				c.destroy();
			} else if (stack.isEmpty()) {
				c.pause().stop().destroy();
				return;
			} else {
				c.pause().stop().destroy();
				// The activity now on top comes back through restart and resume, as it would after
				// the one above it finishes.
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		// A started intent without a component, such as a browser or market link, is printed with
		// its data and not opened.
		if (intent.getComponent() == null) {
			System.out.println("  opens " + intent + (intent.getData() != null ? " " + intent.getDataString() : ""));
			return;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("  starts " + cls.getSimpleName());
		// The current top is paused and stopped before the new activity is set up, as in a real
		// launch.
		stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private void report() throws Exception {
		if (stack.isEmpty()) {
			System.out.println("  the app has closed");
			return;
		}
		System.out.println("  screen: " + top().getClass().getSimpleName());
		List<View> roots = roots();
		// Prints the bottom root first: the activity under "shows:", then any dialog or popup
		// under "over it:".
		for (int i = roots.size() - 1; i >= 0; i--) {
			StringBuilder texts = new StringBuilder();
			texts(roots.get(i), texts);
			System.out.println("  " + (i == roots.size() - 1 ? "shows:" : "over it:") + texts);
		}
		List<Toast> shown = shadowOf(app()).getShownToasts();
		// When several toasts have appeared since the last report, only the latest one's text is
		// printed.
		if (toasts < shown.size()) {
			toasts = shown.size();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (; calls < NATIVE_CALLS.size(); calls++) {
			System.out.println("  native: " + NATIVE_CALLS.get(calls));
		}
		View decor = top().getWindow().getDecorView();
		// At least 1x1, because createBitmap rejects a zero size, for example before the first
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			canvas.save();
			// Each root is centred over the decor and drawn bottom first; an 800 px wide dialog
			// over a 1080 px decor is shifted 140 px right.
			canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		// Files are named 00.png, 01.png and so on, so they sort in step order up to 99.
		java.io.File file = new java.io.File("target/screens/" + String.format("%02d.png", shots++));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  png: " + file);
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			String name = idName(v);
			// Empty TextViews are left out, except EditText, so empty input fields still appear in
			// the list.
			if (text.length() > 0 || v instanceof android.widget.EditText) {
				out.append(" [").append(name != null ? name + ": " : "").append(text).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
