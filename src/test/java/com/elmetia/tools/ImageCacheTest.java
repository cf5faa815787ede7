/*
 * Checks that ImageCache downloads an image over HTTP, scales it into a maximum box while keeping
 * its aspect ratio, and hands it to a BitmapLoadListener. It also checks that a second load of the
 * same URL is answered from the cache without another request. A local HttpServer counts requests,
 * so any second fetch would show in the hit count. Last, a DefaultImageLoader built on the same
 * engine must put the cached bitmap straight onto its view.
 */
package com.elmetia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.image.DefaultImageLoader;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	/**
	 * Written by the listener; the polling loop below waits for it to become non-null.
	 */
	private Bitmap loaded;

	@Test
	public void downloadedImageReachesTheCallbackAndIsThenServedFromTheCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400x200 PNG, so the result must keep a 2:1 ratio after scaling.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the OS choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
		ImageCache engine = new ImageCache();
		// The 400x200 image cannot fit a 180x180 box unscaled, so a resize is forced; 180x90, for
		// example, would pass both size checks.
		engine.setMaxSize(180, 180);
		BitmapLoadListener listener = new BitmapLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				loaded = bitmap;
			}
		};
		try {
			engine.load(url, listener);
			// Polls up to 250 times at 20 ms, about 5 s, idling the main looper each pass so a
			// callback posted to the main thread is delivered.
			for (int i = 0; i < 250 && loaded == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Bitmap first = loaded;
			assertNotNull(first);
			assertTrue(first.getWidth() <= 180 && first.getHeight() <= 180);
			// Integer division, so 180/90 gives 2, while a result that lost the ratio, such as
			// 180x180, gives 1.
			assertEquals(2, first.getWidth() / first.getHeight());

			loaded = null;
			engine.load(url, listener);
			// Nothing idles the looper after this load, so the same cached instance must reach the
			// listener synchronously inside load.
			assertSame(first, loaded);
			// Exactly one request reached the server across both loads.
			assertEquals(1, hits.get());

			// A view's new loader shows the cached bitmap at once, even with network loading off.
			AppContext.init(RuntimeEnvironment.getApplication());
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());
			DefaultImageLoader loader = new DefaultImageLoader(view, engine);
			loader.setPlaceholderResId(android.R.drawable.ic_delete);
			loader.loadImageOrCache(url, view, false);
			assertSame(first, ((BitmapDrawable) view.getDrawable()).getBitmap());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}
}
