/*
 * Static entry point of a push-notification client. The host activity calls appChecker to confirm
 * Google Play services, then appLauncher. appLauncher keeps the activity, application context and
 * project id in static fields, then updates a device already registered or starts registration.
 * Registration runs in two steps: RegistrationIntentService first caches a token and calls back
 * into registerDevice, which sends the register request; its reply triggers a location update.
 * Every server call first runs processApplicationBundle to load the manifest meta-data into the
 * shared static configuration, and all of this needs mContext, which only appChecker and
 * appLauncher set.
 */
package com.zenneto.lib.cloudnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenneto.lib.cloudnotification.model.DeviceStatus;
import com.zenneto.lib.cloudnotification.service.AsyncProcesses;
import com.zenneto.lib.cloudnotification.service.GenerateAPIRequests;
import com.zenneto.lib.cloudnotification.service.Processes;
import com.zenneto.lib.cloudnotification.util.CacheSaver;
import com.zenneto.lib.cloudnotification.util.Logger;
import com.zenneto.lib.cloudnotification.util.NetworkOperators;

import org.json.JSONObject;

public class UniversalCloudNotification {

	/**
	 * Filled from the cache by appLauncher or with a fresh token by RegistrationIntentService.
	 */
	public static String GCM_TOKEN = null;
	/**
	 * This field, the broadcast action, app version, device type and sandbox mode are rewritten on
	 * every processApplicationBundle call.
	 */
	public static String GCM_SENDER_ID = null;
	public static String GCM_BROADCAST_ACTION = null;
	public static String PROJECT_UID = null;
	public static String PLATFORM_TYPE = "ANDROID";
	public static String DEVICE_TYPE = null; // SMARTPHONE or TABLET
	public static String APP_VERSION = null;
	public static boolean SANDBOX_MODE = false;

	/**
	 * Request code for the Play services error dialog, so the activity can recognise that dialog's
	 * result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static Activity mActivity = null;
	static Context mContext = null;

	static BroadcastReceiver mBroadcastReceiver = null;

	/**
	 * Returns true only when Play services report SUCCESS. On a user-resolvable error the system
	 * dialog is shown and false is still returned; a null activity also gives false.
	 */
	public static boolean appChecker(Activity c_act) {

		boolean doNotWarryMR = false;
		if (c_act == null)
			Logger.e("NULL ACTIVITY");
		else {

			mActivity = c_act;
			mContext = mActivity.getApplicationContext();

			GoogleApiAvailability apiAvailability = GoogleApiAvailability
					.getInstance();
			int resultCode = apiAvailability
					.isGooglePlayServicesAvailable(mContext);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (apiAvailability.isUserResolvableError(resultCode))
					apiAvailability.getErrorDialog(mActivity, resultCode,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else
				doNotWarryMR = true;
		}

		return doNotWarryMR;
	}

	public static void appLauncher(Activity c_act, String PROJECT_GUID) {

		appLauncher(c_act, PROJECT_GUID, null);
	}

	/**
	 * Only logs when the activity or project id is null or the device is offline. A device counts
	 * as registered only if a token is cached and marked saved. The user name is only sent on that
	 * update path.
	 */
	public static void appLauncher(Activity c_act, String PROJECT_GUID,
			String c_userName) {

		if (c_act == null)
			Logger.e("NULL ACTIVITY");
		else if (PROJECT_GUID == null)
			Logger.e("NULL PROJECT_UID");
		else {

			mActivity = c_act;
			mContext = mActivity.getApplicationContext();
			PROJECT_UID = PROJECT_GUID;

			if (!NetworkOperators.CheckInternetConnection(mContext))
				Logger.e("Device OFFLINE");
			else {

				if (new CacheSaver(mContext).getGCMRegisteredToken() != null
						&& new CacheSaver(mContext).getIsGCMTokenSaved()) {

					GCM_TOKEN = new CacheSaver(mContext)
							.getGCMRegisteredToken();
					updateDevice(c_userName);
				} else
					registerDevice();
			}
		}
	}

	public static void userLoginUpdater(String c_userName) {

		updateDevice(c_userName);
	}

	/**
	 * Sends an update with no user name, which also clears the cached current user.
	 */
	public static void userLogoffUpdater() {

		updateDevice(null);
	}

	/**
	 * Returns the app's manifest meta-data, or null when the package is not found or declares no
	 * meta-data.
	 */
	private static Bundle getApplicationBundle() {

		Bundle appBundle = null;

		try {
			String packageName = mContext.getPackageName();
			ApplicationInfo ai = mContext.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appBundle = ai.metaData;

		} catch (PackageManager.NameNotFoundException e) {
		}

		return appBundle;
	}

	/**
	 * Keeps at most one receiver registered. The filter uses GCM_BROADCAST_ACTION, which stays
	 * null until processApplicationBundle has run.
	 */
	public static void registerBroadcastReceiver(BroadcastReceiver c_r) {

		if (mBroadcastReceiver != null)
			unregisterBroadcastReceiver();

		mBroadcastReceiver = c_r;
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
				GCM_BROADCAST_ACTION));
	}

	public static void unregisterBroadcastReceiver() {

		if (mBroadcastReceiver != null) {

			mContext.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * Without a cached token this only starts RegistrationIntentService, which caches the token
	 * and calls back here to send the register request.
	 */
	static void registerDevice() {

		if (processApplicationBundle() == false)
			Logger.e("NULL APPLICATION_BUNDLE");
		else {

			if (new CacheSaver(mContext).getGCMRegisteredToken() == null)
				mContext.startService(new Intent(mContext,
						RegistrationIntentService.class));
			else {

				String endpoint = GenerateAPIRequests.RegisterDevice();

				// On the main looper: the registration service that may call this ends before the answer.
				(new AsyncProcesses()).new RegisterDeviceTask(mContext,
						endpoint, new Handler(Looper.getMainLooper()) {
							@Override
							public void dispatchMessage(Message msg) {
								// Any reply message, whatever its content, leads to an update
								// without a user name.
								updateDevice(null);
							}
						});
			}
		}
	}

	/**
	 * Called by RegistrationIntentService with the token cached before the new one is stored.
	 */
	static void refreshDevice(String c_oldToken) {

		String endpoint = GenerateAPIRequests.RefreshDevice(c_oldToken);
		(new AsyncProcesses()).new RefreshDeviceTask(mContext, endpoint);
	}

	/**
	 * Sends the device update right away with the last known location, which may be null. A second
	 * update follows if a fresh fix arrives within 10 seconds.
	 */
	static void updateDevice(final String c_username) {

		if (processApplicationBundle() == false)
			Logger.e("NULL APPLICATION_BUNDLE");
		else {

			if (c_username == null)
				Logger.e("NULL USERNAME");

			new CacheSaver(mContext).setCurrentUsername(c_username);

			final LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Coarse accuracy lets network-based providers qualify. Passing true limits the choice
			// to enabled providers.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			String provider = locationManager
					.getBestProvider(criteria, true);
			// With location off no provider is enabled: there is no last known location and no fix
			// to ask for.
			Location location = provider == null ? null : locationManager
					.getLastKnownLocation(provider);

			final LocationListener locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {

					// Reads the cached user name rather than c_username, so a login or logoff made
					// before the fix arrives is used.
					Pair<String, JSONObject> requestModel = GenerateAPIRequests
							.UpdateDevice(
									new CacheSaver(mContext)
											.getCurrentUsername(), location);

					if (requestModel != null)
						(new AsyncProcesses()).new UpdateDeviceTask(mContext,
								requestModel.first, requestModel.second
										.toString());
				}
			};

			// Stop waiting for a location fix after 10 seconds
			Looper looper = Looper.myLooper();
			// Looper.myLooper() gives the calling thread's looper. That looper runs both the
			// timeout and the location callback, so this method must run on a looper thread, such
			// as the main thread.
			Handler handler = new Handler(looper);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If no fix came in time, the listener is dropped and only the immediate
					// update below is ever sent.
					locationManager.removeUpdates(locationListener);
				}
			}, 10000);
			if (provider != null)
				locationManager.requestSingleUpdate(criteria, locationListener,
						looper);

			if (location == null)
				Logger.e("NULL LAST_KNOWN_LOCATION");

			Pair<String, JSONObject> requestModel = GenerateAPIRequests
					.UpdateDevice(c_username, location);

			// If the request builder returns null, neither the update nor the sandbox request is
			// sent.
			if (requestModel != null) {
				(new AsyncProcesses()).new UpdateDeviceTask(mContext,
						requestModel.first, requestModel.second.toString());

				// The sandbox flag read from the meta-data is pushed together with every update.
				String sandboxEndpoint = GenerateAPIRequests
						.SetSandboxDevice(SANDBOX_MODE);

				(new AsyncProcesses()).new SetSandboxDeviceTask(mContext,
						sandboxEndpoint);
			}
		}
	}

	/**
	 * Runs on the caller's thread. Returns null when the meta-data can't be processed.
	 */
	public static DeviceStatus getDeviceStatus() {

		DeviceStatus DeviceStatus = null;

		if (processApplicationBundle() == false)
			Logger.e("NULL APPLICATION_BUNDLE");
		else {

			String endpoint = GenerateAPIRequests.GetDeviceStatus();
			DeviceStatus = new Processes().GetDeviceStatusTask(endpoint);
		}

		return DeviceStatus;
	}

	/**
	 * False covers both a failed bundle check and a false result from the request.
	 */
	public static boolean setDeviceSettingsActivate(boolean c_active) {

		boolean isActive = false;

		if (processApplicationBundle() == false)
			Logger.e("NULL APPLICATION_BUNDLE");
		else {

			String endpoint = GenerateAPIRequests.SetActiveDevice(c_active);
			isActive = new Processes().SetActiveDeviceTask(endpoint);
		}

		return isActive;
	}

	public static boolean setDeviceSettingsSandbox(boolean c_sandboxMode) {

		boolean isSandbox = false;

		if (processApplicationBundle() == false)
			Logger.e("NULL APPLICATION_BUNDLE");
		else {

			String endpoint = GenerateAPIRequests
					.SetSandboxDevice(c_sandboxMode);
			isSandbox = new Processes().SetSandboxDeviceTask(endpoint);
		}

		return isSandbox;
	}

	/**
	 * Returns false when the meta-data is missing, the sender or broadcast action can't be read,
	 * or the app has no <package>.GCMListenerService class. A missing app version or sandbox flag
	 * is only logged.
	 */
	private static boolean processApplicationBundle() {

		Bundle bundle = getApplicationBundle();
		if (bundle == null)
			return false;

		try {
			// Every "ID:" occurrence is removed, e.g. ID:123 becomes 123. A missing key gives the
			// text "null" from String.valueOf rather than an exception.
			GCM_SENDER_ID = String.valueOf(bundle.get("CloudNotificationSender"))
					.replaceAll("ID:", "");
			GCM_BROADCAST_ACTION = String.valueOf(bundle
					.get("CloudNotificationBroadcastAction"));
		} catch (Exception e) {
			Log.e("UniversalCloudNotification","CloudNotificationSenderID or CloudNotificationBroadcastAction cannot read.");
			return false;
		}

		try {
			// Only checks by reflection that the class exists; nothing is started.
			Class.forName(mContext.getPackageName() + ".GCMListenerService");
		} catch (ClassNotFoundException e) {
			Log.e("UniversalCloudNotification","Service "+mContext.getPackageName()+".GCMListenerService not found.");
			return false;
		}

		try {
			APP_VERSION = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.i("UniversalCloudNotification", "AppVersion cannot read.");
		}

		try {
			// Bundle.getBoolean returns false for a missing key, so production mode is the
			// default.
			SANDBOX_MODE = bundle.getBoolean("CloudNotificationSandboxMode");
		} catch (Exception e) {
			Log.i("UniversalCloudNotification", "SandboxMode parameter not found. ProductionMode enabled.");
		}

		Configuration configuration = mContext.getResources()
				.getConfiguration();
		// Masks out the screen size bits. LARGE and XLARGE count as TABLET; SMALL, NORMAL and
		// undefined count as SMARTPHONE.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			DEVICE_TYPE = "TABLET";
		else
			DEVICE_TYPE = "SMARTPHONE";

		return true;
	}
}
