package com.zalriro.NormalAdventure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.elmetia.core.CoreConfig;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTRewardItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: the Cocos2d-x engine runs the game; the Java side offers it the bridge,
 * the community SDK, ads and purchases.
 */
public class NormalAdventure extends Cocos2dxActivity {

	private AndroidBridgeManager bridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bridge = new AndroidBridgeManager(this);
		new AdViewHelper(this);
		MyIAPHelper.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper takes only the result of its pending purchase. Every other result
		// goes to the engine's own handling.
		if (!MyIAPHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Back in front, the game grants the rewards claimed in the community, once each. */
	@Override
	protected void onResume() {
		super.onResume();
		// Each reward is queued to the GL thread, where the game's code runs.
		ArrayList<KTRewardItem> rewards = CoreConfig.getInstance().getRewards();
		for (final KTRewardItem item : rewards) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					AndroidBridgeManager.rewardReceivedInMangager(item.getTypeId(), item.getValue());
				}
			});
		}
		// Each queued runnable already holds its own item. Clearing the list keeps the next resume
		// from granting the same rewards again.
		rewards.clear();
	}

	/** The game asks for the community SDK (AndroidBridgeManager.nativeInitElmeTia). */
	public void initElmeTia() {
		ElmeTia.init(this);
	}

	/**
	 * The game asks for its language-file chooser (AndroidBridgeManager.nativeShowI18NDialog): the
	 * chosen file's path goes to the game; a cancel hands it nothing.
	 */
	public void openI18NLoaderDialog() {
		showFiles(Environment.getExternalStorageDirectory(), new CallbackBundle() {
			@Override
			public void callback(Bundle data) {
				bridge.fileChosen(data.getString("path"));
			}
		});
	}

	/** Lists the folder: ".." goes up, a folder (named with "/") opens, a file is handed back as "path". */
	private void showFiles(final File dir, final CallbackBundle callback) {
		File[] found = dir.listFiles();
		// listFiles gives null for an unreadable folder or a non-folder. That folder is then shown
		// as empty, with only "..".
		final List<File> files = new ArrayList<File>(Arrays.asList(found != null ? found : new File[0]));
		// Files sort by path, which means by name within one folder. Folders are not grouped
		// first.
		Collections.sort(files);
		// Slot 0 holds "..", so file i sits at names[i + 1]. A click on which therefore maps back
		// to files.get(which - 1).
		final String[] names = new String[files.size() + 1];
		names[0] = "..";
		for (int i = 0; i < files.size(); i++) {
			names[i + 1] = files.get(i).getName() + (files.get(i).isDirectory() ? "/" : "");
		}
		// The cancel button only closes the dialog, and the callback is never called.
		new AlertDialog.Builder(this).setTitle(dir.getAbsolutePath())
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// At the root getParentFile is null, and the same folder is shown again.
						File chosen = which == 0 ? dir.getAbsoluteFile().getParentFile() : files.get(which - 1);
						if (chosen == null || chosen.isDirectory()) {
							showFiles(chosen == null ? dir : chosen, callback);
						} else {
							Bundle data = new Bundle();
							data.putString("path", chosen.getAbsolutePath());
							callback.callback(data);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
