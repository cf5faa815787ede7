/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine and the native game are absent).
 * It only hosts the engine's GL view, so that the game's Java side can run; it loads no native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
