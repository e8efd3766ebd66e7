/*
 * Stand-in for the PayPal SDK (outside code): one item of a payment.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike PayPal's item, exposes no getters for name, quantity, price, currency or SKU.
 */
public class PayPalItem implements Serializable {
	private final String mName;
	private final Integer mQuantity;
	private final BigDecimal mPrice;
	private final String mCurrency;
	private final String mSku;

	public PayPalItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
		mName = name;
		mQuantity = quantity;
		mPrice = price;
		mCurrency = currency;
		mSku = sku;
	}

	JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("name", mName).put("quantity", mQuantity)
				.put("price", mPrice.toPlainString()).put("currency", mCurrency).put("sku", mSku);
	}
}
