// Stand-in for GCM's registration server (not served): issues a fresh registration id to the app.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	public static void register(Context context, String... senderIds) {
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}
}
