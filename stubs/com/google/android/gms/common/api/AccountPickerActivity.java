/*
 * Stand-in for Google Play services' account screen (outside code): the user chooses the device's
 * first Google account; cancelled when the device has none.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AccountPickerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleApiClient.GOOGLE_ACCOUNT_TYPE);
		if (accounts.length == 0) {
			setResult(RESULT_CANCELED);
		} else {
			System.out.println("Google account screen: chose " + accounts[0].name);
			GoogleApiClient.choice(this).edit().putString("account", accounts[0].name).commit();
			setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name));
		}
		finish();
	}
}
