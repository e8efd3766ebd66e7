/*
 * Stand-in for the PayPal SDK (outside code): the confirmation of an approved payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * toJSONObject holds only the payment id and a fixed approved state, without the client section
 * PayPal's confirmation adds.
 */
public class PaymentConfirmation implements Parcelable {
	private final PayPalPayment mPayment;
	private final String mPaymentId;

	PaymentConfirmation(PayPalPayment payment, String paymentId) {
		mPayment = payment;
		mPaymentId = paymentId;
	}

	public PayPalPayment getPayment() {
		return mPayment;
	}

	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("response_type", "payment")
				.put("response", new JSONObject().put("id", mPaymentId).put("state", "approved"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mPayment);
		dest.writeString(mPaymentId);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation((PayPalPayment) in.readSerializable(), in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
