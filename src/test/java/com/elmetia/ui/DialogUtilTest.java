/*
 * Shows a confirmation dialog through DialogUtil.showMessageDialog twice and counts how often its
 * click listener runs. The negative button must close the dialog without running the action. The
 * positive button must close it and run the action once.
 */
package com.elmetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.elmetia.res.AppResources;
import com.lanvotec.resources.ids.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	private int confirmed;

	/**
	 * Returns the most recent dialog Robolectric recorded, which is the one just shown.
	 */
	private Dialog showConfirm(Activity activity) {
		DialogUtil.showMessageDialog(activity, "Delete this reply?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmed++;
			}
		}, true);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void positiveButtonRunsTheActionAndNegativeDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both id tables are loaded first, because the buttons are looked up through
		// ResourceIds.ViewIds.
		AppResources.loadIds(activity);
		ResourceIds.loadIds(activity);

		Dialog dialog = showConfirm(activity);
		dialog.findViewById(ResourceIds.ViewIds.dialogNegativeButton).performClick();
		// Still 0 after the negative click, so the listener was not called.
		assertEquals(0, confirmed);
		assertFalse(dialog.isShowing());

		dialog = showConfirm(activity);
		dialog.findViewById(ResourceIds.ViewIds.dialogPositiveButton).performClick();
		assertEquals(1, confirmed);
		assertFalse(dialog.isShowing());
	}
}
