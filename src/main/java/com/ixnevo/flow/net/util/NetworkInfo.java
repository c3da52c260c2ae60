package com.ixnevo.flow.net.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Locale;

public class NetworkInfo {

    /** "wifi", "mobile" and so on for the active network, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName().toLowerCase(Locale.US);
    }
}
