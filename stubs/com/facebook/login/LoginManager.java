/*
 * Stand-in for the Facebook SDK (outside code): login through the login screen, log out, and the
 * login result handed to the callback registered with a CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	static final int REQUEST_CODE_LOGIN = 9001;
	private static LoginManager sInstance;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookLoginActivity.class)
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
					return;
				}
				String profile = data == null ? null : data.getStringExtra("profile");
				if (resultCode != Activity.RESULT_OK || profile == null) {
					callback.onError(new FacebookException("Login failed with result " + resultCode));
					return;
				}
				try {
					// The token is built straight from the profile the login screen returned,
					// unlike the SDK, whose access token comes from Facebook's servers with
					// granted permissions and expiry.
					AccessToken token = new AccessToken(new JSONObject(profile));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				} catch (JSONException e) {
					callback.onError(new FacebookException(e.getMessage()));
				}
			}
		});
	}
}
