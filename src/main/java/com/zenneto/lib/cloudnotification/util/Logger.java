/*
 * Sends error, verbose and info messages to the Android log under one fixed tag, and prints
 * exception stack traces to standard error.
 */
package com.zenneto.lib.cloudnotification.util;

import android.util.Log;

public class Logger {
	
	private static String LoggerTag = "UniversalCloudNotification";
	
	public static void e(String Message){
		Log.e(LoggerTag, Message);
	}
	
	public static void v(String Message){
		Log.v(LoggerTag, Message);
	}
	
	public static void i(String Message){
		Log.i(LoggerTag, Message);
	}
	
	public static void printStackTrace(Exception e){
		e.printStackTrace();
	}

}
