/*
 * Binds to the Play Store billing service in startSetup and keeps it in mService only after the
 * service confirms version 3 in-app support; later calls all go through that field.
 * launchPurchaseFlow stores the request code and listener. handleActivityResult, fed from the
 * activity's onActivityResult, matches that code, clears the listener and checks the returned
 * purchase's signature before reporting it. consumeAsync and queryInventoryAsync make their remote
 * call on a new thread and post the listener call through a main-looper handler. Setup must have
 * succeeded before any other call.
 */
package com.raldanex.en2.los.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing (version 3) through the Play Store's billing service: setup, purchase flow,
 * consumption and the list of owned purchases. Every purchase must carry a signature that the
 * app's base64 public key verifies (RSA with SHA-1); one that doesn't is refused. The listeners
 * are called on the main thread.
 */
public class IabHelper {
	/**
	 * Zero and positive codes come from the billing service. The negative ones are produced here
	 * for local failures: remote exception, bad or unverified data, an intent that couldn't be
	 * sent, a cancel, or an unknown result code.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	/**
	 * The two LIST keys hold parallel lists: queryInventoryAsync treats entry i of the signature
	 * list as the signature over entry i of the data list.
	 */
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Passed to every service call; setup fails unless the service supports this version for
	 * in-app items.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Background threads post their listener calls through this handler, so consume and inventory
	 * results arrive on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until setup gets an OK answer, and null again after the service disconnects.
	 */
	private IInAppBillingService mService;
	/**
	 * Together with mPurchaseListener this tracks a single flow at a time; a second launch
	 * overwrites the first one's code and listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the activity passed in is not retained by the
		// helper.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The same unavailable result is reported when binding fails outright and when the binder
		// yields no interface.
		final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device.");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
				if (billing == null) {
					listener.onIabSetupFinished(unavailable);
					return;
				}
				try {
					// Any code other than OK, e.g. BILLING_UNAVAILABLE (3), goes to the listener
					// unchanged, and mService stays null.
					int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					mService = billing;
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// launchPurchaseFlow then reports billing as not set up until a new connection
				// succeeds.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the bind intent explicit, so only the Play Store app can
		// answer it.
		serviceIntent.setPackage("com.android.vending");
		// On false the listener hears at once, on this thread. Otherwise it is called later from
		// onServiceConnected on the main thread.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(unavailable);
		}
	}

	/**
	 * Starts the store's purchase screen for the sku; the result arrives through
	 * handleActivityResult under requestCode. extraData comes back as the developer payload.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		try {
			// extraData is sent as the developer payload. The reply holds a response code and, on
			// OK, a pending intent for the store's purchase screen.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts so that handleActivityResult can recognise the
			// result that comes back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The listener was stored just before startIntentSenderForResult threw, so it is
			// cleared; otherwise a later result with this code could be answered for a screen that
			// never opened.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the purchase screen's result. Returns false when the result is not for the running
	 * purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no flow in progress, returns false so the caller can route
		// the result elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any outcome so each flow reports exactly once; a repeated result with the
		// same code then returns false.
		mPurchaseListener = null;
		// Checked before the null-data test, so a cancel with no intent still counts as a user
		// cancel.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra defaults to OK, so only an explicit non-zero code fails
		// here.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		Purchase purchase;
		try {
			// Missing data or signature goes through the JSONException path and gets the same
			// bad-response result as unparsable JSON.
			if (purchaseData == null || signature == null) {
				throw new JSONException("missing purchase data or signature");
			}
			purchase = new Purchase(purchaseData, signature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		// Parsing comes first, so a failed check still hands the parsed purchase to the listener;
		// callers must look at the result code, not just a non-null purchase.
		if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread("iab-consume") {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase token read from the purchase JSON names what to consume. The
					// service's code is passed on with a message naming the sku.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku()
							: "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
				}
				// The runnable can only capture an effectively final variable, and result is
				// assigned in two branches.
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}.start();
	}

	/**
	 * Lists the owned purchases; one whose signature doesn't verify is left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread("iab-inventory") {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// The null continuation token asks for the first page of owned in-app
					// purchases.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					// The service's code is reported even on success; on any non-zero code the
					// inventory stays empty.
					result = new IabResult(response, "Inventory refresh");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						// Each entry is verified before it is parsed. A failed check drops only
						// that entry, and later entries are still added.
						for (int i = 0; i < dataList.size(); i++) {
							if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
								inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
							} else {
								System.err.println("Purchase signature verification failed, skipped: " + dataList.get(i));
							}
						}
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The inventory is passed even on failure, when it is empty or partial.
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}.start();
	}

	private boolean verifyPurchase(String signedData, String signature) {
		// Null data, a null signature or an empty signature count as unverified without touching
		// the key.
		if (signedData == null || signature == null || signature.isEmpty()) {
			return false;
		}
		try {
			// The base64 X.509 public key is decoded again on each call; a malformed key throws
			// and the purchase counts as unverified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact JSON string the service returned, so it must be
			// checked against that string, not against a re-serialised form.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			System.err.println("Purchase signature check failed: " + e);
			return false;
		}
	}
}
