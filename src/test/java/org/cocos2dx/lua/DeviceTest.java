/*
 * Robolectric tests that drive the platform layer as Lua would, through Device. Each test launches
 * AppActivity and calls a PlatformUtils entry point inside Device.run, which lets posted work, new
 * threads and started screens finish. It then reads the value a Lua callback received, or the
 * captured output. The tests cover OBB unpacking, analytics forwarding, link intents, device id
 * fallbacks, HTTP pings gated on connectivity, and the notification broadcast.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.raldanex.en2.los.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.platform.DataCollectUtils;
import org.cocos2dx.platform.PlatformUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void obbIsUnpackedOnceAndEntriesOutsideAreSkipped() throws Exception {
		AppActivity activity = Device.launch(true);
		Device.run(() -> PlatformUtils.SdkLoadObbFileFromLua("", 5));
		// Status strings traced through this test: with no OBB the load answers "2", and so does a
		// truncated file. A valid zip answers "1"; loading it again answers "0".
		assertEquals("2", Device.lua(5));

		String pkg = activity.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		obbDir.mkdirs();
		// The load looks for the OBB at main.1.<package>.obb under Android/obb/<package> on
		// external storage.
		File obb = new File(obbDir, "main.1." + pkg + ".obb");
		Files.write(obb.toPath(), "cut short".getBytes());
		Device.run(() -> PlatformUtils.SdkLoadObbFileFromLua("", 8));
		assertEquals("2", Device.lua(8));
		// The zip holds a directory entry, a nested file, a top-level file, and an entry whose
		// name climbs out of the target folder.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			for (String name : new String[] {"res/", "res/ui/a.txt", "b.txt", "../x.txt"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.endsWith("/") ? new byte[0] : name.getBytes());
			}
		}
		Device.run(() -> PlatformUtils.SdkLoadObbFileFromLua("", 6));
		assertEquals("1", Device.lua(6));
		// Unzip progress reads 100 once the load has finished.
		assertEquals(100, PlatformUtils.SdkUnzipObbRatio());
		File unpacked = new File(activity.getFilesDir(), "package");
		assertTrue(new File(unpacked, "res/ui/a.txt").isFile());
		assertTrue(new File(unpacked, "b.txt").isFile());
		// The climbing entry must not land next to the package folder in the files dir.
		assertFalse(new File(activity.getFilesDir(), "x.txt").exists());

		Device.run(() -> PlatformUtils.SdkLoadObbFileFromLua("", 7));
		assertEquals("0", Device.lua(7));
	}

	@Test
	public void doneObbMarksTheCurrentObbDone() throws Exception {
		Device.launch(true);
		// SdkDoneObb alone, with no OBB file present, is enough for the next load to answer "0".
		PlatformUtils.SdkDoneObb();
		Device.run(() -> PlatformUtils.SdkLoadObbFileFromLua("", 5));
		assertEquals("0", Device.lua(5));
	}

	@Test
	public void analyticsAndEventLogReachAppsFlyer() throws Exception {
		Device.launch(true);
		DataCollectUtils.regFromLua("{\"a\":1}");
		DataCollectUtils.loginFromLua("{\"a\":2}");
		DataCollectUtils.orderFromLua("{\"a\":3}");
		DataCollectUtils.payFromLua("{\"a\":4}");
		// payFromJava and payFromLua both end up as a pay event.
		DataCollectUtils.payFromJava("{\"a\":5}");
		DataCollectUtils.customFromLua("{\"a\":6}");
		PlatformUtils.SdkLogEvent(1);
		// Each check looks for "AppsFlyer trackEvent <name> <values>" in the captured output.
		// SdkLogEvent(1) is expected to arrive as a login event with level 9 and score 100.
		for (String event : new String[] {"reg {a=1}", "login {a=2}", "order {a=3}", "pay {a=4}", "pay {a=5}",
				"custom {a=6}", "login {level=9, score=100}"}) {
			assertTrue(event, Device.out().contains("AppsFlyer trackEvent " + event));
		}
	}

	@Test
	public void linksOpenTheirScreens() {
		Application app = RuntimeEnvironment.getApplication();
		Device.launch(true);
		// openURL must start an ACTION_VIEW intent with the URL as its data.
		PlatformUtils.openURL("http://127.0.0.1/news");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());

		PlatformUtils.SdkGoGooglePlay("market://details?id=x");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=x", store.getDataString());
		// The store link is aimed explicitly at the Play Store's AssetBrowserActivity.
		assertEquals("com.android.vending.AssetBrowserActivity", store.getComponent().getClassName());
	}

	@Test
	public void deviceIdsFallBackInOrder() throws Exception {
		AppActivity activity = Device.launch(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf(wifi).setMacAddress(null);
		// With no MAC address the lookup gives an empty string rather than null.
		assertEquals("", PlatformUtils.getMacAddress());
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		assertEquals("aa:bb:cc:dd:ee:ff", PlatformUtils.getMacAddress());

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("device1");
		// getUUId prefers the telephony device id and falls back to the MAC address when the id is
		// empty or null.
		assertEquals("device1", PlatformUtils.getUUId());
		shadowOf(phone).setDeviceId("");
		assertEquals("aa:bb:cc:dd:ee:ff", PlatformUtils.getUUId());
		shadowOf(phone).setDeviceId(null);
		assertEquals("aa:bb:cc:dd:ee:ff", PlatformUtils.getUUId());
	}

	@Test
	public void httpInfoIsSentOnlyWhenConnected() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the OS pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/info", exchange -> {
			hits.incrementAndGet();
			// A length of -1 sends a 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			AppActivity activity = Device.launch(true);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/info";
			assertTrue(PlatformUtils.isNetworkConnected());
			PlatformUtils.sendHttpInfo(url);
			// The count is checked right after the call, so sendHttpInfo must finish its request
			// before it returns.
			assertEquals(1, hits.get());

			// With no active network, isNetworkConnected turns false and the call must not reach
			// the server, so the count stays at 1.
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			assertFalse(PlatformUtils.isNetworkConnected());
			PlatformUtils.sendHttpInfo(url);
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void broadcastPostsTheNotification() {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with the extras the service reads. The service start it
		// records is then run by hand with start id 1.
		new MyReceiver().onReceive(app, new Intent().putExtra("notification_id", 7)
				.putExtra("title", "Energy").putExtra("message", "Your energy is full"));
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only this one notification is posted, so index 0 is the one to check.
		Notification notification = manager.getActiveNotifications()[0].getNotification();
		assertEquals(7, manager.getActiveNotifications()[0].getId());
		assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
	}
}
