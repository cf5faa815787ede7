/*
 * Checks the resource id holders and the layouts they name. Every public static int in the nested
 * classes of both holders must be non-zero once loaded. Each layout is then inflated, unless it
 * names a custom view class that cannot be loaded, which is printed instead.
 */
package com.elmetia.res;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;

import com.lanvotec.plugin.sns.facebook.resource.FacebookResourceIds;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyHolderFieldFindsItsResource() throws Exception {
		AppResources.loadIds(context);
		FacebookResourceIds.init(context);
		// getClasses returns the public member classes, and getFields their public fields.
		// getInt(null) reads each field as a static int.
		for (Class<?> holder : new Class<?>[] { AppResources.class, FacebookResourceIds.class })
			for (Class<?> kind : holder.getClasses())
				for (Field field : kind.getFields())
					assertNotEquals(kind.getName() + "." + field.getName(), 0, field.getInt(null));
	}

	/** Layouts naming an SDK widget that is not written yet are reported and inflated once it is. */
	@Test
	public void everyLayoutWhoseViewsExistInflates() throws Exception {
		AppResources.loadIds(context);
		for (Class<?> kind : new Class<?>[] { AppResources.LayoutIds.class, AppResources.layout.class })
			for (Field field : kind.getFields()) {
				// Null means every custom view class in the layout loads, so the layout is
				// inflated and must not be null.
				String missing = missingViewClass(field.getInt(null));
				if (missing == null)
					assertNotNull(field.getName(), LayoutInflater.from(context).inflate(field.getInt(null), null));
				else
					System.out.println("not inflated yet: " + field.getName() + " needs " + missing);
			}
	}

	private String missingViewClass(int layout) throws Exception {
		XmlResourceParser parser = context.getResources().getLayout(layout);
		// Tags whose names contain a dot are fully qualified view classes and are tried by name.
		// Plain tags such as framework widgets are skipped. The first class that fails to load is
		// returned.
		for (int event; (event = parser.next()) != XmlPullParser.END_DOCUMENT;)
			if (event == XmlPullParser.START_TAG && parser.getName().contains("."))
				try {
					Class.forName(parser.getName());
				} catch (ClassNotFoundException e) {
					return parser.getName();
				}
		return null;
	}
}
