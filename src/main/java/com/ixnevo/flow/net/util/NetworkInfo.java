/*
 * Reports the kind of active connection as a short string. The class shares its simple name with
 * android.net.NetworkInfo, which is why that type is written out in full.
 */
package com.ixnevo.flow.net.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkInfo {

    /** "wifi" or "mobile" for the active network, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
