/*
 * Reports whether any network is connected by asking ConnectivityManager for the active network;
 * the package-visible lookup is shared with NetworkUtils for its Wi-Fi check.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordaza.code.base.KutingshuoLibrary;

/**
 * 网络连接检测
 */
public class NetWorkUtil {

    /**
     * Uses the application context, so an activity that was never attached works too.
     */
    public static boolean checkNetworkConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isConnected separates a network that is up from one that is still connecting.
        return info != null && info.isConnected();
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            // The context argument is not used; the library instance serves as the context for the
            // system service.
            Context appContext = KutingshuoLibrary.getInstance();
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Any exception during the lookup reads as no network.
            return null;
        }
    }
}
