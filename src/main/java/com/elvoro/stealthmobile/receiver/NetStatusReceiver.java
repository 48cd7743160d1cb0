/*
 * Logs, on each broadcast it receives, whether Wi-Fi or mobile data is connected, as reported by
 * the application's ConnectivityManager.
 */
package com.elvoro.stealthmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;

public class NetStatusReceiver extends BroadcastReceiver
{
	private String TAG = "NetStatusReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		CustomLog.printLogI(TAG, "isNetWork() : " + isNetWork());
	}
	
	public boolean isNetWork()
	{
		ConnectivityManager conn = 
				GlobalApplication.getInstance().getConnectivityManager();
		NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// A missing NetworkInfo for a type counts as not connected; either connected type is
		// enough to return true.
		if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) ||
				(mobileNetworkInfo != null && mobileNetworkInfo.isConnected()))
		{
			return true;
		} else
		{
			return false;
		}
	}
}
