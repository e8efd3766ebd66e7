/*
 * Stand-in for the Cocos2d-x engine's helper (outside code): only the members this project calls.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	/** The folder the engine writes to: the app's files folder. */
	public static String getCocos2dxWritablePath() {
		return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
	}
}
