/*
 * Stand-in for the PayPal payment screen (outside code): answers unpaid (RESULT_CANCELED). Only a
 * test's own call, setting payNext, makes the next payment approved.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PaymentActivity extends Activity {
	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

	/** Set by a test only: the next payment is approved. */
	public static boolean payNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
		if (payNext && payment != null) {
			payNext = false;
			String paymentId = "PAY-" + UUID.randomUUID();
			System.out.println("PayPal payment screen: approved " + paymentId);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment, paymentId)));
		} else {
			System.out.println("PayPal payment screen: not paid");
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
