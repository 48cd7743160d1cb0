/*
 * Answers two connectivity questions through the application's ConnectivityManager: whether the
 * active network is connected, and whether the Wi-Fi network is connected.
 */
package com.elvoro.stealthmobile.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvoro.stealthmobile.global.GlobalApplication;

public class NetStatusUtil {
    private final static String TAG = "NetStatusUtil";

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetConnectivity() {
        ConnectivityManager conn = GlobalApplication.getInstance().getConnectivityManager();
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // With no active network the info is null, which is reported as not connected.
        if (networkInfo != null) {
            CustomLog.printLogI(TAG, "网络连接状态： " + networkInfo.isConnected());
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 是否Wi-Fi环境
     */
    public static boolean isWifiConnect() {
        ConnectivityManager conn = GlobalApplication.getInstance().getConnectivityManager();
        // Asks only about the Wi-Fi type, so a connected mobile network still yields false, and a
        // Wi-Fi state of CONNECTING counts as not connected.
        final NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != wifiNetworkInfo) {
            NetworkInfo.State state = wifiNetworkInfo.getState();
            return (NetworkInfo.State.CONNECTED == state);
        }
        return false;
    }

}
