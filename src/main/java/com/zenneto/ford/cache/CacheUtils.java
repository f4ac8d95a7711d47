/*
 * Keeps a few values in one private SharedPreferences file: the version, last update time, last
 * data tree, privacy-policy consent and per-device update stamps. Each setter writes a single key
 * and commits it at once. Each getter returns a fixed default when its key has never been written.
 */
package com.zenneto.ford.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class CacheUtils {

	/**
	 * A new editor is taken in each setter, so this field only holds the one from the last write.
	 */
	SharedPreferences.Editor mEditor;
	String PREF_NAME = "PREF_FORD_V2_CACHE";
    String VERSION_NO="VERSIONNO";
    String LAST_UPDATE="LASTUPDATE";
    String LAST_DATA_TREE="LASTDATATREE";
    String PRIVACY_POLICY_CONFIRM="PRIVACYPOLICYCONFIRM";
    String DEVICE_DATA_LAST_UPDATE="DEVICEDATALASTUPDATE";
    SharedPreferences mPreference;

	Context activity;

	public CacheUtils(Context context) {
		this.activity = context;
		// Every instance opens the same named file, so values written through one instance are
		// read by all of them.
		mPreference = this.activity.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

    public void setVersion(String version) {
        mEditor = mPreference.edit();
        mEditor.putString(VERSION_NO, version);
        // commit() writes to storage on the calling thread and blocks until that is done.
        mEditor.commit();
    }

    public void setLastUpdate(long timeTicks) {
        mEditor = mPreference.edit();
        mEditor.putLong(LAST_UPDATE, timeTicks);
        mEditor.commit();
    }

    public void setLastDataTree(JSONObject datas) {
        mEditor = mPreference.edit();
        // The tree is kept as JSON text; getLastDataTree returns that text, or null if it was
        // never saved, and callers must parse it.
        mEditor.putString(LAST_DATA_TREE, datas.toString());
        mEditor.commit();
    }

    public void setPrivacyPolicyConfim(boolean confirm) {
        mEditor = mPreference.edit();
        mEditor.putBoolean(PRIVACY_POLICY_CONFIRM, confirm);
        mEditor.commit();
    }

    public void setDeviceDataLastUpdate(int deviceId, String lastUpdate) {
        mEditor = mPreference.edit();
        // The id is appended to the key, so device 7 is stored under "DEVICEDATALASTUPDATE7".
        mEditor.putString(DEVICE_DATA_LAST_UPDATE+deviceId, lastUpdate);
        mEditor.commit();
    }

    public String getVersion(){
        // Returns "0" before any version has been saved.
        return mPreference.getString(VERSION_NO,"0");
    }

    public long getLastUpdate(){
        return mPreference.getLong(LAST_UPDATE,0);
    }

    public String getLastDataTree() {
        return mPreference.getString(LAST_DATA_TREE,null);
    }

    public boolean getIsPrivacyPolicyConfirm(){
        return mPreference.getBoolean(PRIVACY_POLICY_CONFIRM, false);
    }

    public String getDeviceDataLastUpdate(int deviceId){
        return mPreference.getString(DEVICE_DATA_LAST_UPDATE+deviceId,null);
    }


}
