/*
 * Stand-in for the push service client library (GCM) and the push service itself: registering
 * gives a local registration id (kept in SharedPreferences, the same id while it is kept) and
 * hands it to the app's GCMIntentService.onRegistered, as the push service's answer would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device cannot use the push service. */
	public static void checkDevice(Context context) {
		// Unlike the library, which also throws when the Google services framework package is
		// missing, this stub checks the API level only.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/** Throws IllegalStateException when the app declares no receiver for the push intents. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER)
				.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive "
					+ GCMBaseIntentService.ACTION_RECEIVE);
		}
	}

	public static void register(Context context, String... senderIds) {
		if (null == senderIds || 0 == senderIds.length) {
			throw new IllegalArgumentException("No senderIds");
		}
		String registrationId = getRegistrationId(context);
		if ("".equals(registrationId)) {
			registrationId = "local-" + UUID.randomUUID();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		}
		Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		answer.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		GCMBaseIntentService.runIntentInService(context, answer);
	}

	/** The registration id, "" when not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
