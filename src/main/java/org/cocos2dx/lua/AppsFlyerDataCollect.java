/*
 * Forwards each analytics call to AppsFlyer as an event named after the method, with the values
 * taken from the top-level fields of the JSON. init and the lifecycle hooks do nothing.
 */
package org.cocos2dx.lua;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.platform.DataCollectInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics collector that sends each event to AppsFlyer under the method's name, with the JSON's
 * fields as the event values. AppsFlyer follows the app's lifecycle by itself.
 */
public class AppsFlyerDataCollect implements DataCollectInterface {
	@Override
	public void init() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void reg(String jsonData) {
		trackEvent("reg", jsonData);
	}

	@Override
	public void login(String jsonData) {
		trackEvent("login", jsonData);
	}

	@Override
	public void order(String jsonData) {
		trackEvent("order", jsonData);
	}

	@Override
	public void pay(String jsonData) {
		trackEvent("pay", jsonData);
	}

	@Override
	public void custom(String jsonData) {
		trackEvent("custom", jsonData);
	}

	private void trackEvent(String event, String jsonData) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		try {
			JSONObject jo = new JSONObject(jsonData);
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String key = keys.next();
				// Values go in as JSONObject returns them, so nested objects and arrays stay JSON
				// types rather than maps or lists.
				eventValue.put(key, jo.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppsFlyerLib.getInstance().trackEvent(AppActivity.getContext(), event, eventValue);
	}
}
