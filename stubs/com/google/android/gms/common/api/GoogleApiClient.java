/*
 * Stand-in for Google Play services (outside code): a client that connects, on the main thread,
 * when the app has chosen one of the device's Google accounts. Otherwise it fails with sign-in
 * required, resolved by the account screen when the device has a Google account, and without a
 * resolution when it has none. The choice is kept in the app's preferences.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		/**
		 * Ignored here. Play services connect only the APIs and scopes that were added.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnecting;
	private String mAccountName;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	static SharedPreferences choice(Context context) {
		return context.getSharedPreferences("google_account_choice", Context.MODE_PRIVATE);
	}

	public void connect() {
		// Posts again even when already connecting or connected. Play services ignore such calls.
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mConnecting = false;
				Account[] accounts = AccountManager.get(mContext).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
				String chosen = choice(mContext).getString("account", null);
				for (Account account : accounts) {
					if (account.name.equals(chosen)) {
						mAccountName = chosen;
						mCallbacks.onConnected(null);
						return;
					}
				}
				Intent resolution = accounts.length > 0 ? new Intent(mContext, AccountPickerActivity.class) : null;
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
			}
		});
	}

	public void disconnect() {
		mAccountName = null;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** The connected account's name, or null. */
	public String getAccountName() {
		return mAccountName;
	}

	/** Forgets the chosen account; the next connect asks again. */
	public void clearDefaultAccount() {
		choice(mContext).edit().remove("account").commit();
	}
}
