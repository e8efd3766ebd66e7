/*
 * Stand-in for the Play Store's in-app billing service interface (outside code): the calls
 * IabHelper makes. The service lives in this process, so the binder is the interface itself.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		/** The service behind the binder, or null when there is none. */
		public static IInAppBillingService asInterface(IBinder obj) {
			// Other binders give null; the real stub returns a proxy.
			return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : null;
		}
	}
}
