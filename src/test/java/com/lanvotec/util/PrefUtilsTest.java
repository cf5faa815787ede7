/*
 * Writes a string under a group and key with PrefUtils and reads it back. Another group must not
 * see it and returns the default instead. The value must also be in the shared_prefs XML file
 * named after the group by the time putString returns, since the file is read straight away.
 */
package com.lanvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

	@Test
	public void valueWrittenUnderGroupAndKeyIsStoredAndReadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PrefUtils.putString(context, "rms_community_datacache_type", "last_msg_id", "42");

		assertEquals("42", PrefUtils.getString(context, "rms_community_datacache_type", "last_msg_id", null));
		assertEquals("none", PrefUtils.getString(context, "rms_community_setting_type", "last_msg_id", "none"));
		File file = new File(context.getDataDir(), "shared_prefs/rms_community_datacache_type.xml");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("name=\"last_msg_id\">42<"));
	}
}
