/*
 * Stand-in for the Facebook SDK (outside code): the signed-in user's token. It carries the
 * user's profile, from which Graph requests are answered.
 */
package com.facebook;

import java.util.UUID;

import org.json.JSONObject;

public final class AccessToken {
	private static AccessToken sCurrent;

	final JSONObject mProfile;
	private final String mToken = UUID.randomUUID().toString();

	public AccessToken(JSONObject profile) {
		mProfile = profile;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	@Override
	public String toString() {
		return "AccessToken " + mToken + " of " + mProfile.optString("id");
	}
}
