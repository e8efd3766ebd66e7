/*
 * Stand-in for Google Play services (outside code): the outcome of a connection attempt, with the
 * screen that resolves it when there is one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Throws here when there is no resolution. Play services just return.
		if (mResolution == null) {
			throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
		}
		activity.startActivityForResult(mResolution, requestCode);
	}
}
