package com.zalriro.NormalAdventure;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the Cocos2d-x engine runs the game; the Java side offers it the bridge,
 * the community SDK, ads and purchases.
 */
public class NormalAdventure extends Cocos2dxActivity {
}
