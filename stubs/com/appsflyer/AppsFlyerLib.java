/*
 * Stand-in for the AppsFlyer SDK (outside code): each event is printed with its values.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		// Prints only; nothing is sent.
		System.out.println("AppsFlyer trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues));
	}
}
