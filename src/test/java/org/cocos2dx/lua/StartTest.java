/*
 * Checks what launching AppActivity wires up: the static activity and platform fields, and
 * activity results handed on to a share callback. It also checks lifecycle calls reaching
 * registered data collectors, and crash logging that still passes the crash to the earlier default
 * handler. Finally it checks the platform info JSON built from the manifest, the device and the
 * push ids.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.platform.DataCollectInterface;
import org.cocos2dx.platform.DataCollectUtils;
import org.cocos2dx.platform.PlatformUtils;
import org.cocos2dx.platform.WXUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchSetsUpThePlatformLayerAndHandsResultsOn() throws Exception {
		AppActivity activity = Device.launch(true);
		assertSame(activity, AppActivity.sActivity);
		assertSame(activity, PlatformUtils.mActivity);
		assertTrue(PlatformUtils.mPlatformUtils instanceof PlatformUtilsImpl);

		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		WXUtils.shareInitFromLua(3);
		// A result for request code 1003 with RESULT_OK and a postId extra is what completes the
		// share registered under 3.
		shadowOf(activity).callOnActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
		assertEquals("{\"result\":\"ok\"}", Device.lua(3));
	}

	@Test
	public void lifecycleReachesTheCollectors() {
		final List<String> calls = new ArrayList<String>();
		// The collector is registered on the singleton before the activity is built, so the first
		// resume is already seen.
		DataCollectUtils.getInstance().addUtils(new DataCollectInterface() {
			public void init() {}
			public void onResume() { calls.add("resume"); }
			public void onPause() { calls.add("pause"); }
			public void onStop() { calls.add("stop"); }
			public void reg(String jsonData) {}
			public void login(String jsonData) {}
			public void order(String jsonData) {}
			public void pay(String jsonData) {}
			public void custom(String jsonData) {}
		});
		// setup() creates, starts and resumes the activity, which gives the expected order resume,
		// pause, stop. This test builds the activity itself rather than through Device.launch.
		Robolectric.buildActivity(AppActivity.class).setup().pause().stop();
		assertEquals(Arrays.asList("resume", "pause", "stop"), calls);
	}

	@Test
	public void crashIsWrittenDownAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before launch. The test expects the crash both here and in a crash- file, so
		// whatever launch sets up must write the log and also pass the crash on to this handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		AppActivity activity = Device.launch(true);
		final RuntimeException crash = new RuntimeException("boom");
		Thread thread = new Thread(() -> { throw crash; });
		thread.start();
		// join returns only after the thread has died, and its uncaught crash is handled before
		// that, so the checks below see both the log and the handed-on crash.
		thread.join();

		assertEquals(Arrays.asList(crash), handedOn);
		File[] logs = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("java.lang.RuntimeException: boom"));
	}

	@Test
	public void platformInfoComesFromTheManifestAndTheDevice() throws Exception {
		Device.launch(true);
		// The push ids are set before InitPlatformInfoFromLua, so both the info JSON and
		// GetPushInfoFromLua carry them.
		PlatformUtils.setPushChannelId("channel1");
		PlatformUtils.setPushUserId("user1");
		JSONObject info = new JSONObject(PlatformUtils.InitPlatformInfoFromLua());

		assertEquals(1, info.getInt("ZZXY_PLATFORM"));
		assertEquals(2, info.getInt("ZZXY_PLATFORM_CLIENT"));
		assertEquals("release", info.getString("ZZXY_VERSION_ATTRIBUTE"));
		assertEquals("update/", info.getString("ZZXY_VERSION_UPDATE_DIR"));
		assertEquals("approval/", info.getString("ZZXY_UPDATE_APPROVAL_DIR"));
		assertEquals("http://127.0.0.1:8080/", info.getString("ZZXY_SERVER_URL"));
		assertEquals("channel1", info.getString("ZZXY_BPushChannelId"));
		assertEquals("user1", info.getString("ZZXY_BPushUserId"));
		assertEquals(Build.VERSION.SDK_INT, info.getInt("OS_VERSION"));
		assertEquals(Build.MODEL, info.getString("ZZXY_DEVICE_NAME"));
		assertEquals("1", info.getString("ZZXY_VERSIONCODE"));
		assertEquals("1.0.0", info.getString("ZZXY_VERSION"));
		// Reads the first line of /proc/meminfo on the machine running the test, such as MemTotal:
		// 8048576 kB. Stripping non-digits gives 8048576, and integer division by 1024 gives the
		// expected 7859.
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			long totalKb = Long.parseLong(meminfo.readLine().replaceAll("\\D", ""));
			assertEquals(totalKb / 1024, info.getLong("ZZXY_MEMORY_MAX"));
		}

		assertEquals("2", PlatformUtils.GetPlatformClient());
		JSONObject push = new JSONObject(PlatformUtils.GetPushInfoFromLua());
		assertEquals("channel1", push.getString("ZZXY_BPushChannelId"));
		assertEquals("user1", push.getString("ZZXY_BPushUserId"));
	}
}
