/*
 * Gets a GCM token for the configured sender on a worker thread and publishes it in
 * UniversalCloudNotification.GCM_TOKEN. If a token was cached before, the device is refreshed on
 * the server under that old token. Otherwise the device is registered anew. Any failure clears the
 * cached token, so the next registerDevice call starts this service again.
 */
package com.zenneto.lib.cloudnotification;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.zenneto.lib.cloudnotification.util.CacheSaver;
import com.zenneto.lib.cloudnotification.util.Logger;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks on network I/O, which the IntentService worker thread allows. It
			// needs GCM_SENDER_ID, which processApplicationBundle sets before registerDevice
			// starts this service.
			String token = instanceID.getToken(UniversalCloudNotification.GCM_SENDER_ID,
					"GCM", null);

			UniversalCloudNotification.GCM_TOKEN = token;
			Logger.i("GCM Registration Token: " + token);

			// A cached token means the device was registered before. Clearing the saved flag makes
			// appLauncher call registerDevice instead of updateDevice on its next run.
			if (new CacheSaver(UniversalCloudNotification.mContext).getGCMRegisteredToken() != null) {
				new CacheSaver(UniversalCloudNotification.mContext).setIsGCMTokenSaved(false);
				UniversalCloudNotification.refreshDevice(new CacheSaver(UniversalCloudNotification.mContext)
						.getGCMRegisteredToken());
			} else {
				// registerDevice reads the token from the cache, so it is stored first.
				new CacheSaver(UniversalCloudNotification.mContext).setGCMRegisteredToken(token);
				UniversalCloudNotification.registerDevice();
			}

			// Stored only after the refresh call, so the block above still reads the previous
			// token.
			new CacheSaver(UniversalCloudNotification.mContext).setGCMRegisteredToken(token);

		} catch (Exception e) {
			e.printStackTrace();
			// With no cached token, registerDevice starts this service again rather than sending a
			// register request.
			new CacheSaver(UniversalCloudNotification.mContext).setGCMRegisteredToken(null);
		}

	}
}
