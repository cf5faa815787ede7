/*
 * Shows a full-screen splash image from the asset launch.png on a white background. After two
 * seconds it starts the activity named in the application's "original" meta-data entry and
 * finishes itself. onCreate builds the view tree in code and schedules a Timer task. That task
 * calls startOriginalActivity, which resolves the target through getOriginalActivity and starts it
 * as a launcher entry.
 */
package com.ixbevo.activity.splashactivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private RelativeLayout relativeLayout;
	private ImageView imageView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(Color.WHITE);
		imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		// If the asset cannot be opened, the stack trace is printed and the image view stays
		// empty, but the timer is still scheduled, so the handoff happens anyway.
		try {
			// 设置开屏图片
			imageView.setImageBitmap(BitmapFactory
					.decodeStream(getAssets().open("launch.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageView.setId(1000);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relativeLayout.addView(imageView, lp);
		setContentView(relativeLayout,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The task runs on the Timer's background thread, not the main thread; an exception thrown
		// by startOriginalActivity there skips the finish call that follows it.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				startOriginalActivity();
				finish();
			}
		};
		//设置过2秒，程序切换到MainActivity，并关闭SplashActivity
		Timer timer = new Timer();
		timer.schedule(task, 2000);
	}

	private ComponentName getOriginalActivity() {
		ComponentName component = null;
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			ApplicationInfo info = packageInfo.applicationInfo;
			// A value starting with a dot is taken relative to this package, so ".MainActivity" in
			// package "a.b" becomes "a.b.MainActivity"; a missing meta-data bundle or key throws,
			// and the catch turns that into a null result.
			String original = info.metaData.getString("original");
			if (original.startsWith(".")) {
				original = this.getPackageName() + original;
			}
			component = new ComponentName(this.getPackageName(), original);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return component;
	}

	/**
	 * 启动真正的MainActivity
	 */
	private void startOriginalActivity() {
		ComponentName component = getOriginalActivity();
		// A null component means the meta-data lookup failed, and the launch is abandoned with an
		// exception instead of starting an unnamed activity.
		if (component == null) {
			throw new RuntimeException("original activity not found");
		}
		Intent intent = new Intent();
		intent.setComponent(component);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
