/*
 * Stand-in for the cocos2d-x engine's helper: only the listener the project calls.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable runnable);
	}
}
