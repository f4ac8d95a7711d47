/*
 * Stand-in for the services library's ConnectionResult, written from this project's callers: the
 * result code that says the services are there. A plain stand-in for the push service.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
