/*
 * Stand-in for the Facebook SDK (outside code): only the members this project calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
		System.out.println("Facebook SDK initialized for " + context.getPackageName());
	}
}
