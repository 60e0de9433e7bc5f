/*
 * Binds to the Play Store's billing service and wraps its version-3 calls. startSetup must connect
 * first, because the query, buy and consume calls all use mService directly. Setup checks,
 * inventory queries and consumption each run on a new thread through async and report on the main
 * looper. A buy runs on the caller's thread, and its outcome comes back as an activity result;
 * handleActivityResult matches that result against the request code and listener that
 * launchPurchaseFlow stored. Purchases are passed on only when Security.verifyPurchase accepts
 * them with the constructor's key.
 */
package com.GOOGLE.INAPP;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class IabHelper {
	// Play Billing's response codes, and the helper's own for what goes wrong on this side
	static final int OK = 0, BILLING_UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002,
			VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005;

	boolean mDebugLog;
	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	/**
	 * Tied to the main looper, so async delivers every result on the UI thread, whatever thread
	 * built the helper.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stored with mPurchaseListener once a buy intent is granted; handleActivityResult answers
	 * only results carrying this code.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * The listener is called once. It is called at once with BILLING_UNAVAILABLE when no service
	 * answers the bind intent or binding is refused; otherwise it is called on the main thread
	 * with the code isBillingSupported returns.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = (IInAppBillingService) service;
				// The support check is itself a binder call, so it goes through async; a return of
				// 0 makes setup a success.
				async("Billing v3 support", () -> mService.isBillingSupported(3, mContext.getPackageName(), "inapp"), listener::onIabSetupFinished);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	interface Done {
		void finished(IabResult result);
	}

	// Makes a billing call off the UI thread and hands its result to the UI thread
	void async(final String what, final Callable<Integer> call, final Done done) {
		new Thread(() -> {
			IabResult result;
			try {
				// The call's integer becomes the response code; for example, 0 from
				// isBillingSupported gives "Billing v3 support (response: 0)", a success.
				result = new IabResult(call.call(), what);
			} catch (Exception e) {
				// Any exception, whether a RemoteException or a null mService, becomes
				// REMOTE_EXCEPTION (-1001).
				result = new IabResult(REMOTE_EXCEPTION, what + ": " + e);
			}
			IabResult finished = result;
			mHandler.post(() -> done.finished(finished));
		}).start();
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Filled by the worker thread; the listener reads it only after the post, once
		// queryPurchases has returned.
		Inventory inv = new Inventory();
		async("Inventory refresh", () -> queryPurchases(inv), result -> listener.onQueryInventoryFinished(result, inv));
	}

	/**
	 * Follows the continuation token page by page; a non-OK page ends the walk with its code, and
	 * inv keeps the purchases from earlier pages.
	 */
	int queryPurchases(Inventory inv) throws Exception {
		String continueToken = null;
		do {
			logDebug("getPurchases from " + continueToken);
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", continueToken);
			if (owned.getInt("RESPONSE_CODE") != OK)
				return owned.getInt("RESPONSE_CODE");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < data.size(); i++) {
				// A purchase that fails verification is only logged and left out; the result stays
				// OK.
				if (Security.verifyPurchase(mSignatureBase64, signatures.get(i), data.get(i)))
					inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				else
					Log.w("IabHelper", "Purchase signature verification FAILED: " + data.get(i));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return OK;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			// A refused buy is reported at once with a null purchase and leaves the stored request
			// code and listener unchanged.
			if (buyIntentBundle.getInt("RESPONSE_CODE") != OK) {
				listener.onIabPurchaseFinished(new IabResult(buyIntentBundle.getInt("RESPONSE_CODE"), "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The answer arrives in act's onActivityResult, which must pass it to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Failed to launch purchase flow: " + e), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode)
			return false;
		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra counts as OK; null data becomes BAD_RESPONSE, so the
		// signature and parse steps never read it.
		int response = data == null ? BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", OK);
		// Checks run in the order cancel, response code, signature, parse; for example, RESULT_OK
		// with code 0 and a signature from another key stops at the third check with
		// VERIFICATION_FAILED (-1003).
		if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(USER_CANCELLED, "User canceled.");
		else if (response != OK)
			result = new IabResult(response, "Problem purchasing item.");
		else if (!Security.verifyPurchase(mSignatureBase64, data.getStringExtra("INAPP_DATA_SIGNATURE"), data.getStringExtra("INAPP_PURCHASE_DATA")))
			result = new IabResult(VERIFICATION_FAILED, "Signature verification failed.");
		else {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(OK, "Success");
			} catch (Exception e) {
				result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase result: " + result);
		// Runs on the caller's thread, with purchase null for every outcome except success.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		async("Consuming " + purchase.getSku(), () -> mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken()),
				result -> listener.onConsumeFinished(purchase, result));
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d("IabHelper", msg);
	}
}
