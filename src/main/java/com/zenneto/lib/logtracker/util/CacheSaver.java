/*
 * Persists one activation flag in an app-private SharedPreferences file; reads return false until
 * it has been set.
 */
package com.zenneto.lib.logtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheSaver {

    String PREF_NAME = "PREF_LOGTRACKER_CACHE";
    String APP_ACTIVATED = "APPACTIVATED";
    SharedPreferences mPreference;
    SharedPreferences.Editor mEditor;
    Context mContext;

    public CacheSaver(Context context) {
        mContext = context;
        mPreference = mContext.getApplicationContext().getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public void setIsAppActivated(boolean IsActivated){
        mEditor = mPreference.edit();
        mEditor.putBoolean(APP_ACTIVATED, IsActivated);
        // commit writes synchronously, so a read right after this call sees the new value.
        mEditor.commit();
    }

    public boolean getIsAppActivated(){
       return mPreference.getBoolean(APP_ACTIVATED, false);
    }

}
