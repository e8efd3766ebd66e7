/*
 * Stand-in for the Play Store's purchase screen (outside code): answers unpaid (user cancelled)
 * unless PlayStoreBilling.sellNext is set; a sale is recorded as owned and returned signed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONObject;

public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Intent result = new Intent();
		if (!PlayStoreBilling.sellNext) {
			System.out.println("Play Store purchase screen: not paid");
			setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1)); // user canceled
			finish();
			return;
		}
		PlayStoreBilling.sellNext = false;
		try {
			// The purchase token is a random UUID, and the order id is its first eight characters
			// after GPA. Google Play issues its own tokens instead.
			String token = UUID.randomUUID().toString();
			String data = new JSONObject()
					.put("orderId", "GPA." + token.substring(0, 8))
					.put("packageName", in.getStringExtra("packageName"))
					.put("productId", in.getStringExtra("sku"))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", in.getStringExtra("developerPayload"))
					.put("purchaseToken", token)
					.toString();
			String signature = PlayStoreBilling.sign(data);
			PlayStoreBilling.owned.put(token, new String[] {in.getStringExtra("sku"), data, signature});
			System.out.println("Play Store purchase screen: sold " + data);
			setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", signature));
		} catch (Exception e) {
			setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 6)); // error
		}
		finish();
	}
}
