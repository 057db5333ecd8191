/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here). It loads the
 * game's native library in onCreate as the engine does, and runs GL-thread tasks on the UI
 * thread, since there is no GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dlua");
	}

	@Override
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
