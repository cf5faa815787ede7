/*
 * Reads the maximum image width and height from integer resources, whose ids ResourceIds.loadIds
 * finds, into public static fields. Call init before reading the fields.
 */
package com.lanvotec.resources;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lanvotec.resources.ids.ResourceIds;

public class ImageLimits {

	public static int maxImageWidth;
	public static int maxImageHeight;

	public static final void init(Context context) {
		ResourceIds.loadIds(context);
		loadImageLimits(context);
	}

	private static void loadImageLimits(Context context) {
		try {
			Resources res = context.getResources();
			maxImageWidth = res.getInteger(ResourceIds.IntegerIds.maxImageWidth);
			maxImageHeight = res.getInteger(ResourceIds.IntegerIds.maxImageHeight);
		} catch (Exception e) {
			Log.e("KTFoundation", "", e);
		}
		clampImageLimits();

	}

	/**
	 * Any value of zero or less becomes 1280.
	 */
	private static void clampImageLimits() {
		if (maxImageWidth <= 0)
			maxImageWidth = 1280;

		if (maxImageHeight <= 0)
			maxImageHeight = 1280;
	}
}
