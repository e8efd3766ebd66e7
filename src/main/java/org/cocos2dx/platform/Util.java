/*
 * Fetches a URL's whole body into memory over a blocking HTTP request. It returns null on a
 * non-200 status or on any I/O failure.
 */
package org.cocos2dx.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	/**
	 * Returns the bytes the URL serves, or null when it can't be fetched.
	 */
	public static byte[] getHtmlByteArray(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 5000 ms, so a stalled server yields null after
			// that wait.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
