/*
 * Stand-in for the MobiSage ad service's SDK (not rebuilt): a native ad request. Made with a
 * publisher id and a slot token, it loads the number of ads asked for (one at least), each
 * named after the slot, with no images; without them it fails. It loads once made, or, with the
 * option "disableToLoad" true, on load(). The listener hears on the main thread; nothing
 * reaches MobiSage.
 */
package com.mobisage.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobiSageAdNativeFactory {

	private final List<MobiSageAdNative> adNatives = new ArrayList<MobiSageAdNative>();
	private MobiSageAdNativeFactoryListener listener;
	private final String slotToken;
	private final int count;

	public MobiSageAdNativeFactory(Context context, String slotToken, int count, int widthPx, int heightPx,
			HashMap<String, Object> options) {
		this.slotToken = slotToken;
		this.count = count;
		if (options == null || !Boolean.TRUE.equals(options.get("disableToLoad"))) {
			load();
		}
	}

	public void load() {
		final String publisherId = MobiSageManager.getInstance().publisherId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(slotToken)) {
					listener.onMobiSageNativeGroupError(MobiSageAdNativeFactory.this, "no publisher id or slot token");
					return;
				}
				for (int i = 1; i <= Math.max(count, 1); i++) {
					HashMap<String, Object> content = new HashMap<String, Object>();
					content.put("id", slotToken + "-" + i);
					content.put("title", "MobiSage ad " + i);
					content.put("desc", "Native ad " + i + " of slot " + slotToken);
					content.put("logo", "");
					content.put("image", "");
					adNatives.add(new MobiSageAdNative(content));
				}
				listener.onMobiSageNativeGroupSuccess(MobiSageAdNativeFactory.this);
			}
		});
	}

	public void setMobiSageAdNativeGroupListener(MobiSageAdNativeFactoryListener listener) {
		this.listener = listener;
	}

	public List<MobiSageAdNative> getAdNatives() {
		return adNatives;
	}
}
