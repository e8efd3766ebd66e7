/*
 * Stand-in for Google+ sign-in in Google Play services (outside code): the person and account
 * name of the client's connected account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.UUID;

public final class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static final class People {
		/** The connected account's person, with an id derived from the account; null when not connected. */
		public Person getCurrentPerson(GoogleApiClient client) {
			String name = client.getAccountName();
			if (name == null) {
				return null;
			}
			long id = UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
			return new Person(String.valueOf(id));
		}
	}

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.clearDefaultAccount();
		}
	}
}
