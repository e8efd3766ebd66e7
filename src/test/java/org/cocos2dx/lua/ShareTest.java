/*
 * Checks WXUtils sharing to Facebook and to LINE under Robolectric. Each test registers a number
 * with shareInitFromLua, runs shareFromLua with JSON built by share(), and reads the outcome
 * through Device.lua and Device.out. The LINE test serves the image from a local HTTP server so
 * that the download gets real bytes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.facebook.login.FacebookLoginActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.cocos2dx.platform.PlatformUtils;
import org.cocos2dx.platform.WXUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * url and shareType are pasted in without JSON escaping, so they must hold no quote or
	 * backslash.
	 */
	private static String share(String url, String shareType) {
		return "{\"url\":\"" + url + "\",\"title\":\"t\",\"msg\":\"m\",\"advtxt\":\"a\","
				+ "\"shareurl\":\"http://127.0.0.1/s\",\"sharetype\":\"" + shareType + "\"}";
	}

	@Test
	public void facebookShareReportsOkAndAnIncompleteShareNothing() throws Exception {
		Device.launch(true);
		FacebookLoginActivity.deviceUser = new JSONObject("{\"id\":\"42\"}");
		Device.run(() -> PlatformUtils.SdkInitFromLua(1, 2));
		WXUtils.shareInitFromLua(3);
		// The URL holds a space and the share still succeeds. The post is expected under the
		// signed-in user's id, 42.
		Device.run(() -> WXUtils.shareFromLua(share("http://127.0.0.1/a b.png", "facebook")));
		assertEquals("{\"result\":\"ok\"}", Device.lua(3));
		assertTrue(Device.out().contains(" http://127.0.0.1/s posted as 42_"));

		WXUtils.shareInitFromLua(4);
		// With no title, msg, advtxt or shareurl, no value at all comes back for 4.
		Device.run(() -> WXUtils.shareFromLua("{\"url\":\"http://127.0.0.1/a.png\",\"sharetype\":\"facebook\"}"));
		assertNull(Device.lua(4));
	}

	@Test
	public void lineShareWritesTheImageAndStartsLineOrShowsADialog() throws Exception {
		final byte[] image = {1, 2, 3, 4};
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			AppActivity activity = Device.launch(true);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			WXUtils.shareInitFromLua(3);
			Device.run(() -> WXUtils.shareFromLua(share(url, "line")));
			// With no LINE package installed, the share stops at this dialog and gives no value
			// for 3.
			assertEquals("Line App not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(Device.lua(3));

			PackageInfo line = new PackageInfo();
			line.packageName = "jp.naver.line.android";
			shadowOf(activity.getPackageManager()).installPackage(line);
			Device.run(() -> WXUtils.shareFromLua(share(url, "line")));
			File shared = new File(activity.getExternalCacheDir(), "share.png");
			assertArrayEquals(image, Files.readAllBytes(shared.toPath()));
			assertTrue(Device.out().contains("no screen for line://msg/image/" + shared.getAbsolutePath()));
			assertTrue(Device.out().contains("(request 1002)"));
			assertEquals("{\"result\":\"ok\"}", Device.lua(3));
		} finally {
			// Stopping in finally keeps a failed assert from leaving the port bound.
			server.stop(0);
		}
	}
}
