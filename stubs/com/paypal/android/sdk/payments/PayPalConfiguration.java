/*
 * Stand-in for the PayPal SDK (outside code): the SDK's settings, handed to the payment screen.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
}
