/*
 * Reports whether the device has an active network by querying the system connectivity service. No
 * active network, or any exception thrown while querying, yields false.
 */
package com.zenneto.lib.cloudnotification.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkOperators {
	
	public static Boolean CheckInternetConnection(Context ctx) {

		Boolean output = false;
		
	    try {
	        ConnectivityManager connectivityManager  = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	        if (activeNetInfo == null) {	            
	            output = false;
	        }
	        else {
	            // Every network type yields true, so only the presence of an active network
	            // decides the result.
	            if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
	                output = true;
	            else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
	                output = true;
	            else 
	            	output = true;
	        }
	    }
	    catch(Exception e) {
	    	e.printStackTrace();	    	
	        output = false;
	    }

	    return output;
	}

}
