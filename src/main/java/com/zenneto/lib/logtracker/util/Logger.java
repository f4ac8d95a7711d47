/*
 * Writes to the Android log under one fixed tag, but only when UniversalLogTracker.SandboxMode is
 * anything other than "false" in any letter case; otherwise every call does nothing.
 */
package com.zenneto.lib.logtracker.util;

import android.util.Log;

import com.zenneto.lib.logtracker.UniversalLogTracker;

public class Logger {

    private static String LoggerTag = "UniversalLogTracker";

    public static void e(String Message){
        if(!UniversalLogTracker.SandboxMode.equalsIgnoreCase("false")){
            Log.e(LoggerTag,Message);
        }
    }

    public static void v(String Message){
        if(!UniversalLogTracker.SandboxMode.equalsIgnoreCase("false")){
            Log.v(LoggerTag,Message);
        }
    }

    public static void i(String Message){
        if(!UniversalLogTracker.SandboxMode.equalsIgnoreCase("false")){
            Log.i(LoggerTag,Message);
        }
    }

    public static void printStackTrace(Exception e){
        if(!UniversalLogTracker.SandboxMode.equalsIgnoreCase("false")){
            // Stack traces go to standard error rather than under the tag.
            e.printStackTrace();
        }
    }
}
