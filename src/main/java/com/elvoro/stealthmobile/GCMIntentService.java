/*
 * Turns push-service callbacks into app-local broadcasts: delivered messages and registration
 * errors go out as intents limited to this app's package, and a completed registration triggers
 * the push-server registration in NetWorkManager. The remaining callbacks only log, and two of
 * them keep the base class behaviour.
 */
package com.elvoro.stealthmobile;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.elvoro.stealthmobile.cloudmessage.CloudConstant;
import com.elvoro.stealthmobile.cloudmessage.NetWorkManager;
import com.elvoro.stealthmobile.util.CustomLog;

/**
 * Receives push messages and rebroadcasts them as app-local intents; a registration id is handed
 * on to the push server.
 */
public  class GCMIntentService extends GCMBaseIntentService{
	public final static String TAG = "GCMIntentService";
	public static String KEY_MESSAGE = "message";
	public static String KEY_EXT = "ext";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onCreate () {	
		CustomLog.printLogI(TAG, "GCMIntentService onCreate");
		super.onCreate() ;
	}
	
    @Override
    protected void onError(Context context, String errorId) {
    	CustomLog.printLogI(TAG, "onError: " + errorId);
    	// The error id rides in the "get_registerid_error" extra, and setPackage keeps the
    	// broadcast inside this app, as in onMessage.
    	Intent messageIntent = new Intent("com.elvoro.SECvision.cloudmessage.ERROR_INFO");
    	messageIntent.putExtra("get_registerid_error", errorId);
    	messageIntent.setPackage(context.getPackageName());
        context.sendBroadcast(messageIntent);
    }

	@Override
	protected void onMessage(Context context, Intent intent) {
		CustomLog.printLogI(TAG, " onMessage: " + intent + " message: " + intent.getStringExtra(CloudConstant.KEY_MESSAGE)
				+" ext: " + intent.getStringExtra(CloudConstant.KEY_EXT)
                +" from: " + intent.getStringExtra(CloudConstant.KEY_FROM)
                +" COLLAPSE_KEY: " + intent.getStringExtra(CloudConstant.KEY_COLLAPSE_KEY)
				);
		
		// Either extra may be null if the push payload lacks it; the null is forwarded into the
		// broadcast unchanged.
		String message =  intent.getStringExtra(CloudConstant.KEY_MESSAGE);
		String ext =  intent.getStringExtra(CloudConstant.KEY_EXT);			
		
		Intent messageIntent = new Intent("com.elvoro.SECvision.cloudmessage.CloudMessageReceiver");
		messageIntent.putExtra("NOTIFICATION_ID", "");
		messageIntent.putExtra("NOTIFICATION_API_KEY", "");
		messageIntent.putExtra("NOTIFICATION_MESSAGE", message);
		messageIntent.putExtra("NOTIFICATION_EXT", ext);
		// Only this app's own receiver gets the message.
		messageIntent.setPackage(context.getPackageName());
		context.sendBroadcast(messageIntent);
	}
	
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	CustomLog.printLogI(TAG, "onRegistered: " + registrationId);
    	// The registrationId argument is only logged here; the call receives neither it nor the
    	// context.
    	NetWorkManager.getInstance().registerToPushService(3, true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	CustomLog.printLogI(TAG, "onUnregistered: " + registrationId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	CustomLog.printLogI(TAG, "onRecoverableError: " + errorId);
        // Returns the base class decision unchanged, so the retry behaviour stays the library's.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	CustomLog.printLogI(TAG, "onDeletedMessages: " + total);
        // Calls the base implementation after logging so its default handling of the
        // dropped-message count still runs.
        super.onDeletedMessages(context, total);
    }
}
