/*
 * Each test checks one static entry point on its own. An image cache whose folder is a plain file
 * must report no cached path. ImageLimits.init must take the height from its own integer resource.
 * NotificationCenter must deliver a post only to observers registered under that post's name.
 */
package com.lanvotec;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Environment;

import com.lanvotec.imagecache.ImageCache;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.resources.ImageLimits;
import com.lanvotec.resources.ids.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** The game's libraries: the disk image cache, the image limits, the notification center. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

	@Test
	public void aCacheFolderThatCannotBeListedIndexesNothing() throws Exception {
		// Marks external storage as mounted so the cache root resolves under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "unlisted/image_cache");
		folder.getParentFile().mkdirs();
		// Creates image_cache as an ordinary file, not a directory, so listing it cannot succeed.
		folder.createNewFile();
		try {
			ImageCache.setCacheRoot("unlisted");
			// An empty string is expected, not null or an exception.
			assertEquals("", ImageCache.getCachedImagePath("http://127.0.0.1/a.png"));
		} finally {
			// setCacheRoot is static, so the root is reset to elmetia/images in finally for
			// whatever runs next.
			ImageCache.setCacheRoot("elmetia/images");
		}
	}

	@Test
	public void imageHeightLimitComesFromItsOwnResource() {
		final Resources res = RuntimeEnvironment.getApplication().getResources();
		// Overrides only getInteger for maxImageHeight, returning 720; every other lookup goes to
		// the real resources.
		final Resources app = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public int getInteger(int id) {
				return id == ResourceIds.IntegerIds.maxImageHeight ? 720 : super.getInteger(id);
			}
		};
		ImageLimits.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return app;
			}
		});
		// The width is not overridden, so 1280 shows it is not read from the height's resource.
		assertEquals(1280, ImageLimits.maxImageWidth);
		assertEquals(720, ImageLimits.maxImageHeight);
	}

	@Test
	public void aPostReachesTheObserversOfItsName() {
		final List<Object> heard = new ArrayList<Object>();
		NotificationCenter.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				heard.add(data);
			}
		}, "level.done");
		Notification done = new Notification("level.done");
		NotificationCenter.postNotification(done);
		// A post under another name must not reach this observer.
		NotificationCenter.postNotification(new Notification("other"));
		assertEquals(1, heard.size());
		// The observer receives the posted Notification object itself as its data.
		assertEquals(done, heard.get(0));
	}
}
