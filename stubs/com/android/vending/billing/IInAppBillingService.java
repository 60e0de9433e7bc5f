// Stand-in for Google Play's billing service interface (not served): the four calls the app makes, served by a local binder.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Only four calls here; Play's AIDL interface also has getSkuDetails.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
