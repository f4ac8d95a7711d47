/*
 * Persists three values in one private SharedPreferences file opened through the application
 * context: a registered token, a flag for whether that token was saved, and the current username.
 * Each setter opens a fresh editor and commits synchronously. Each getter falls back to null or
 * false when its key was never written.
 */
package com.zenneto.lib.cloudnotification.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheSaver {
	
	SharedPreferences mPreference;
	SharedPreferences.Editor mEditor;
	Context mContext;
	
	String PREF_NAME = "PREF_CLOUDNOTIFICATION_CACHE";
	
	String GCM_REGISTERED_TOKEN = "GCMREGISTEREDTOKEN";
	String GCM_TOKEN_SAVED = "GCMTOKENSAVED";
	String CURRENT_USERNAME = "CURRENTUSERNAME";
	
	
	public CacheSaver(Context context){
		mContext = context;
		mPreference = mContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public void setGCMRegisteredToken(String token){
		mEditor = mPreference.edit();
		mEditor.putString(GCM_REGISTERED_TOKEN, token);
		mEditor.commit();
	}
	
	public String getGCMRegisteredToken(){
		return mPreference.getString(GCM_REGISTERED_TOKEN, null);
	}
	
	public void setIsGCMTokenSaved(boolean isSaved){
		mEditor = mPreference.edit();
		mEditor.putBoolean(GCM_TOKEN_SAVED, isSaved);
		mEditor.commit();
	}
	
	public boolean getIsGCMTokenSaved(){
		// Returns false until setIsGCMTokenSaved has stored a value, so a fresh install reads as
		// not saved.
		return mPreference.getBoolean(GCM_TOKEN_SAVED, false);
	}
	
	public void setCurrentUsername(String username){
		mEditor = mPreference.edit();
		mEditor.putString(CURRENT_USERNAME, username);
		mEditor.commit();
	}
	
	public String getCurrentUsername(){
		return mPreference.getString(CURRENT_USERNAME, null);
	}
	

}
