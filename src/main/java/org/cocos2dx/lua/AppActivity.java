package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.platform.DataCollectUtils;
import org.cocos2dx.platform.PlatformUtils;

/**
 * The activity Android starts: sets up the platform layer that the Lua scripts call, and hands
 * lifecycle calls and activity results on to it.
 */
public class AppActivity extends Cocos2dxActivity {
	public static AppActivity sActivity;
	/** One collector for the process, however often the activity is created. */
	private static AppsFlyerDataCollect sDataCollect;

	private PlatformUtilsImpl mPlatformUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new instance replaces this. Device in the tests reads it to find the running
		// activity.
		sActivity = this;
		mPlatformUtils = new PlatformUtilsImpl();
		PlatformUtils.InitUtils(this, mPlatformUtils);
		// A recreated activity finds the collector already set, so it is neither initialised nor
		// registered a second time.
		if (sDataCollect == null) {
			sDataCollect = new AppsFlyerDataCollect();
			sDataCollect.init();
			DataCollectUtils.getInstance().addUtils(sDataCollect);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataCollectUtils.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataCollectUtils.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DataCollectUtils.getInstance().onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded for every request code, after the base class has seen it.
		mPlatformUtils.onActivityResult(requestCode, resultCode, data);
	}
}
