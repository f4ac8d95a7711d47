/*
 * Reports whether the device has an active network by asking ConnectivityManager for its active
 * network info.
 */
package com.zenneto.lib.logtracker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkOperators {

    public static Boolean CheckInternetConnection(Context ctx) {
        Boolean IsConnected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // No active network is the only non-exception case that gives false; every network
            // type below yields true, so the type checks do not change the result.
            if (networkInfo == null) {
                IsConnected = false;
            } else {

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    IsConnected = true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    IsConnected = true;
                } else {
                    IsConnected = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception raised while querying the service reports no connection.
            IsConnected = false;
        }
        return IsConnected;
    }
}
