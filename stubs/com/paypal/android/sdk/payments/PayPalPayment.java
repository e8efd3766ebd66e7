/*
 * Stand-in for the PayPal SDK (outside code): a payment and its JSON.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lacks PayPal's isProcessable check and getters; toJSONObject writes the fields as given, with no
 * validation.
 */
public class PayPalPayment implements Serializable {
	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal mAmount;
	private final String mCurrencyCode;
	private final String mShortDescription;
	private final String mPaymentIntent;
	private PayPalItem[] mItems = new PayPalItem[0];
	private String mCustom;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		mAmount = amount;
		mCurrencyCode = currencyCode;
		mShortDescription = shortDescription;
		mPaymentIntent = paymentIntent;
	}

	public PayPalPayment items(PayPalItem[] items) {
		mItems = items;
		return this;
	}

	public PayPalPayment custom(String custom) {
		mCustom = custom;
		return this;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONArray items = new JSONArray();
		for (PayPalItem item : mItems) {
			items.put(item.toJSONObject());
		}
		return new JSONObject().put("amount", mAmount.toPlainString()).put("currency_code", mCurrencyCode)
				.put("short_description", mShortDescription).put("intent", mPaymentIntent)
				.put("custom", mCustom).put("item_list", new JSONObject().put("items", items));
	}
}
