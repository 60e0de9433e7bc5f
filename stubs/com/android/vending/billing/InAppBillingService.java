// Stand-in for Google Play's billing service (not rebuilt), over purchases held in memory. It answers unpaid:
// a buy is refused with response 1, unless a test's own call to sellWith gives it a key to sign purchases with.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingService extends Binder implements IInAppBillingService {
	final Context context;
	final Map<String, Intent> owned = new ConcurrentHashMap<String, Intent>();
	PrivateKey signingKey;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	public void sellWith(PrivateKey key) {
		signingKey = key;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", signingKey == null ? 1 : 0);
		if (signingKey == null)
			return bundle;
		try {
			String token = UUID.randomUUID().toString();
			String json = new JSONObject().put("productId", sku).put("purchaseToken", token)
					.put("developerPayload", developerPayload).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(signingKey);
			signer.update(json.getBytes());
			Intent purchase = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			// The item is owned as soon as the buy intent is made; Play owns it only after the buy
			// screen completes.
			owned.put(token, purchase);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Intent purchase : owned.values()) {
			data.add(purchase.getStringExtra("INAPP_PURCHASE_DATA"));
			signatures.add(purchase.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
		// No RESPONSE_CODE is put, unlike Play's reply; getInt on a missing key gives 0.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) == null ? 8 : 0;
	}
}
