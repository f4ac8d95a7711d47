/*
 * Stand-in for the services library's InstanceID, written from this project's callers: the token
 * for this install is made once (a random id) and kept in the app's SharedPreferences, so it stays
 * the same until the app's data is cleared. A plain stand-in for the push service.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "InstanceID";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The same token for every sender and scope of this install. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String token = mPreferences.getString(KEY_TOKEN, null);
        if (token == null) {
            // A local random id; the library fetches tokens over the network.
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
