package com.zalriro.NormalAdventure;

import android.os.Bundle;

import com.elmetia.core.CoreConfig;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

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
	}

	/** Back in front, the game grants the rewards claimed in the community, once each. */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<KTRewardItem> rewards = CoreConfig.getInstance().getRewards();
		for (final KTRewardItem item : rewards) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					AndroidBridgeManager.rewardReceivedInMangager(item.getTypeId(), item.getValue());
				}
			});
		}
		rewards.clear();
	}

	/** The game asks for the community SDK (AndroidBridgeManager.nativeInitElmeTia). */
	public void initElmeTia() {
		ElmeTia.init(this);
	}

	/** The game asks for its language-file chooser (AndroidBridgeManager.nativeShowI18NDialog). */
	public void openI18NLoaderDialog() {
	}
}
