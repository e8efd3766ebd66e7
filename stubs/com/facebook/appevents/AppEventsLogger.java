/*
 * Stand-in for the Facebook SDK's app events (outside code): each event is printed.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	public static void activateApp(Application application) {
		System.out.println("Facebook app events: activated " + application.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		System.out.println("Facebook app events: purchase " + purchaseAmount + " " + currency);
	}
}
