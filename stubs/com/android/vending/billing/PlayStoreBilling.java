/*
 * Stand-in for the Play Store's billing service (outside code). It holds what the store would
 * hold: the purchases the user owns, signed with the store's own key, which is not the app's
 * key's pair, so the app's signature check refuses them. The store supports billing, hands out
 * a buy intent to its purchase screen, and starts with nothing owned. Its purchase screen answers
 * unpaid unless a test sets sellNext.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub {
	/** Set by a test only: the next purchase screen sells. */
	public static boolean sellNext;
	/** Owned purchases by token: {sku, purchase JSON, signature}. */
	public static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static KeyPair sStoreKey;

	private final Context mContext;

	public PlayStoreBilling(Context context) {
		mContext = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Every version and type counts as supported here.
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(sku)) {
				bundle.putInt("RESPONSE_CODE", 7); // item already owned
				return bundle;
			}
		}
		Intent intent = new Intent(mContext, PurchaseActivity.class)
				.putExtra("packageName", packageName)
				.putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		System.out.println("Play Store consume " + purchaseToken);
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	/** Signs purchase data with the store's key, made once. */
	static synchronized String sign(String data) throws GeneralSecurityException {
		if (sStoreKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			sStoreKey = generator.generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(sStoreKey.getPrivate());
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
