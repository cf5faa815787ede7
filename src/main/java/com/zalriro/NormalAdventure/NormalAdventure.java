package com.zalriro.NormalAdventure;

import android.os.Bundle;

import com.elmetia.open.ElmeTia;

import org.cocos2dx.lib.Cocos2dxActivity;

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

	/** The game asks for the community SDK (AndroidBridgeManager.nativeInitElmeTia). */
	public void initElmeTia() {
		ElmeTia.init(this);
	}

	/** The game asks for its language-file chooser (AndroidBridgeManager.nativeShowI18NDialog). */
	public void openI18NLoaderDialog() {
	}
}
