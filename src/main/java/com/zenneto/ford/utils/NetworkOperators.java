/*
 * Reports whether the device has an active network, using ConnectivityManager.
 */
package com.zenneto.ford.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkOperators {

	/**
	 * Used to check whether network connection is open or not
	 */
	public static Boolean CheckInternetConnection(Context ctx) {
		Boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Any non-null active network counts as connected whatever its type; only a null
			// network or an exception during lookup gives false, and whether that network actually
			// reaches the internet is not tested.
			if (activeNetworkInfo == null) {
				connected = false;
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				connected = true;
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				connected = true;
			} else {
				connected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

}
