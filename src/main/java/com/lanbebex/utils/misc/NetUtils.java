/*
 * Reports whether the device has an active network that is actually connected, asking the system
 * ConnectivityManager through the application context.
 */
package com.lanbebex.utils.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanbebex.utils.ui.BasicApplication;

public class NetUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BasicApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, so the check comes first; a
        // network still connecting counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
