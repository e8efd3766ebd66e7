/*
 * Stand-in for the Facebook SDK (outside code): a Graph "me" request, answered on the main thread
 * with the fields asked for that the token's user profile holds.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		mToken = token;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Returns no task, unlike the SDK; answered from the token's profile, offline.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = new JSONObject();
				try {
					for (String field : mParameters.getString("fields", "id,name").split(",")) {
						if (mToken.mProfile.has(field)) {
							me.put(field, mToken.mProfile.get(field));
						}
					}
				} catch (JSONException e) {
					throw new FacebookException(e.getMessage());
				}
				mCallback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
