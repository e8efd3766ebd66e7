/*
 * Stand-in for the Facebook login screen (outside code): logs in the Facebook user signed in on
 * the device, or is cancelled when there is none. Only a test signs a user in, with deviceUser
 * (a profile: id, name, email, token_for_business).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class FacebookLoginActivity extends Activity {
	/** The Facebook user signed in on the device; nobody at first. */
	public static JSONObject deviceUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (deviceUser == null) {
			System.out.println("Facebook login screen: nobody signed in on the device");
			setResult(RESULT_CANCELED);
		} else {
			System.out.println("Facebook login screen: " + deviceUser.optString("name"));
			setResult(RESULT_OK, new Intent().putExtra("profile", deviceUser.toString()));
		}
		finish();
	}
}
