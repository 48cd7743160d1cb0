/*
 * Stand-in for the push service client library (GCM): the manifest receiver for the push service's
 * intents (com.google.android.c2dm.intent.RECEIVE / REGISTRATION); hands each to the app's
 * GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The library also sets the broadcast result to OK; this stub does not.
		GCMBaseIntentService.runIntentInService(context, intent);
	}
}
