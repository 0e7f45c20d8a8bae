/*
 * Tells whether the active network is connected and of type Wi-Fi, reusing NetWorkUtil's lookup so
 * a failed lookup gives false.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WIFI 检测
 */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = NetWorkUtil.getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
