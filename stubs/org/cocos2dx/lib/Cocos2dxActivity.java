package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the cocos2d-x engine's activity: the engine is not rebuilt, so no GL view is made. */
public class Cocos2dxActivity extends Activity {
}
