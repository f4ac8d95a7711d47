package com.zenneto.lib.logtracker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenneto.lib.logtracker.service.AsyncProcesses;
import com.zenneto.lib.logtracker.service.AsyncProcesses.AsyncProcessRequest;
import com.zenneto.lib.logtracker.service.GenerateAPIRequests;
import com.zenneto.lib.logtracker.service.MakeAPICalls;
import com.zenneto.lib.logtracker.util.CacheSaver;
import com.zenneto.lib.logtracker.util.DatabaseUtils;
import com.zenneto.lib.logtracker.util.Logger;
import com.zenneto.lib.logtracker.util.NetworkOperators;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Static entry point for tracking; every public call stores the latest activity and its
 * application context in shared static fields, so the most recent caller wins.
 */
public class UniversalLogTracker {
	
	public static String ProjectUID = null;
	public static String PlatformID = null;
	public static String AppVersion = null;
	/**
	 * Stays "false" when the manifest has no sandbox flag; processApplicationBundle only
	 * overwrites it when the lookup succeeds.
	 */
	public static String SandboxMode = "false";
	
	public static String DeviceName = null;
	public static String OSVersion = null;
	/**
	 * "0" until the manifest is read; afterwards "2" for large or bigger screens and "1"
	 * otherwise.
	 */
	public static String DeviceType = "0";
	public static String DeviceIMEI = null;	
	
	private static Activity mActivity = null;
	private static Context mContext = null;
	
	/**
	 * This method tracks the activity launch event.
	 * @param activity: Activity in which method has been called to track the app launch statistics.
	 */
	public static void appLauncher(Activity activity){
		
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else{
			
			mActivity = activity;
			// The application context is kept instead of the activity's own, so the async tasks do
			// not hold the activity.
			mContext = mActivity.getApplicationContext();
			
			// Reading the manifest fills the static request fields; on failure the old or default
			// values are still sent.
			if(!processApplicationBundle())
				Logger.e("NULL APPLICATION_BUNDLE");
			
			// Offline launches are recorded locally instead of being dropped; other tracking calls
			// simply skip when offline.
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");
				
				DatabaseUtils databaseUtils = new DatabaseUtils(mContext);
				if(databaseUtils.addOfflineLaunchEntry()){
					Logger.i("APP_LAUNCHED_OFFLINE -> OFFLINE Entry Saved");
				}
				
			}
			else{
				
				CacheSaver cacheSaver = new CacheSaver(mContext);
				
				// The first online launch sends activation in place of a launch event, until the
				// cache reports the app as activated.
				if(!cacheSaver.getIsAppActivated()){
					makeActivation();
				}
				else{
					JSONObject requestJSON = GenerateAPIRequests.AppOnlineLaunch();
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new AppLauncherTask(mContext, requestModel);
					}
				}
				
			}
		}
		
	}
	
	/**
	 * This method tracks the activation / registration of app in this case only.
	 */
	private static void makeActivation(){

		// Reads the manifest again because makeActivation may be reached without a prior bundle
		// read in other paths.
		if(!processApplicationBundle())
			Logger.e("NULL APPLICATION_BUNDLE");
		
		JSONObject requestJSON = GenerateAPIRequests.AppActivation();
		if(requestJSON != null){
			AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
			new AsyncProcesses().new MakeActivationTask(mContext, requestModel);
		}
		
	}
	
	/**
	 * This method tracks the location of the device.
	 * @param activity: Activity in which method has been called to track the location statistics
	 */
	public static void locationTracker(Activity activity){
		
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				Location accurateLocation;
				// Uses only the network provider's cached fix and never requests a new one, so it
				// can be null on a device with no prior fix.
				accurateLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
				if(accurateLocation == null)
					Logger.e("NULL LAST_KNOWN_LOCATION");
				else{
					JSONObject requestJSON = GenerateAPIRequests.TrackLocation(accurateLocation);					
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackLocationEndpoint, requestJSON.toString());
						new AsyncProcesses().new LocationTrackerTask(mContext, requestModel);
					}
				}
				
			}
			
		}

	}
	
	/**
	 * This method tracks the custom developer defined event with no event duration.
	 * @param activity: Activity in which method has been called to track the custom developer defined event statistics
	 * @param eventText: Custom developer defined simple event name (with no event duration) to be tracked
	 */
	public static void customEventTracker(Activity activity, String eventText){
		// -1 marks an event that has no duration.
		customEventTracker(activity, eventText, -1);
	}
	
	/**
	 * This method tracks the custom developer defined event with event duration.
	 * @param activity: Activity in which method has been called to track the custom developer defined event statistics
	 * @param eventText: Custom developer defined event name to be tracked
	 * @param eventDuration: Duration of the custom event
	 */
	public static void customEventTracker(Activity activity, String eventText, long eventDuration){
		
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				JSONObject requestJSON = GenerateAPIRequests.TrackCustomEvent(eventText, eventDuration);
				if(requestJSON != null){
					AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
					new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track custom simple exception in the app
	 * @param activity: Activity in which method has been called to track the code custom exception
	 * @param eventText: Custom developer defined simple error text
	 */
	public static void exceptionFailTracker(Activity activity, String eventText){
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				if(eventText == null)
					Logger.e("NULL EVENT_TEXT");
				else{
					
					// The activity's simple class name is prefixed, for example
					// "Activity:MainActivity | Exception:timeout".
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail("Activity:"+ activity.getClass().getSimpleName() + " | Exception:" + eventText);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track custom used defined exception in the app
	 * @param activity: Activity in which method has been called to track the code custom exception
	 * @param message: Developer defined custom message
	 * @param eventText: Custom developer defined simple error text
	 */
	public static void exceptionFailTracker(Activity activity, String message, String eventText){
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else if(message == null)
			exceptionFailTracker(activity, eventText);
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				if(eventText == null)
					Logger.e("NULL EVENT_TEXT");
				else{
					
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail("Activity:"+ activity.getClass().getSimpleName() +  " | Message:" + message + " | Exception:" + eventText);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track exception object in the app
	 * @param activity: Activity in which method has been called to track the code exception object
	 * @param exception: Exception object to be tracked
	 */
	public static void exceptionFailTracker(Activity activity, Exception exception){
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				if(exception == null)
					Logger.e("NULL EXCEPTION");
				else{
					
					// The full stack trace is written into a string so it can be sent as the event
					// text.
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					exception.printStackTrace(printWriter);
					
					String exceptionAsString = stringWriter.toString();
					
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail("Activity:" + activity.getClass().getSimpleName() + " | Exception:" + exceptionAsString);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track exception object in the app
	 * @param activity: Activity in which method has been called to track the code exception object
	 * @param message: Developer defined custom message
	 * @param exception: Exception object to be tracked
	 */
	public static void exceptionFailTracker(Activity activity, String message, Exception exception){
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else if(message == null)
			exceptionFailTracker(activity, exception);
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				
				if(exception == null)
					Logger.e("NULL EXCEPTION");
				else{
					
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					exception.printStackTrace(printWriter);
					
					String exceptionAsString = stringWriter.toString();
					
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail("Activity:" + activity.getClass().getSimpleName() + " | Message:" + message + " | Exception:" + exceptionAsString);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track exception object in the app
	 * @param activity: Activity in which method has been called to track the code exception object
	 * @param className: Name of Class in which exception has occured
	 * @param exception: Exception object to be tracked
	 */
	public static void exceptionFailTracker(Activity activity, Class<?> className, Exception exception){
		if(activity == null)
			Logger.e("NULL ACTIVITY");
		else if(className == null)
			Logger.e("NULL CLASSNAME");
		else{
			
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				
				if(exception == null)
					Logger.e("NULL EXCEPTION");
				else{
					
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					exception.printStackTrace(printWriter);
					
					String exceptionAsString = stringWriter.toString();
					
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail("Activity:" + activity.getClass().getSimpleName() + " | Class:" + className.getSimpleName()+ " | Exception:" + exceptionAsString);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track exception object in the app
	 * @param context: Context in which method has been called to track the code exception object
	 * @param className: Name of Class in which exception has occurred
	 * @param exception: Exception object to be tracked
	 */
	public static void exceptionFailTracker(Context context, Class<?> className, Exception exception){

		if(className == null)
			Logger.e("NULL CLASSNAME");
		else{
			
			// This form takes any Context, so it can be used outside an activity; the context is
			// stored as given, not reduced to the application context, and it is not checked for
			// null.
			mContext = context;
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				if(exception == null)
					Logger.e("NULL EXCEPTION");
				else{
					
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					exception.printStackTrace(printWriter);
					
					String exceptionAsString = stringWriter.toString();
					
					// No activity is known here, so only the class name prefixes the trace.
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail("Class:" + className.getSimpleName() + " | Exception:" + exceptionAsString);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

		}

	}
	
	/**
	 * This method is used to track exception object in the app
	 * @param context: Context in which method has been called to track the code exception object
	 * @param exceptionAsString: Exception object to be tracked (in String format)
	 */
	public static void exceptionFailTracker(Context context, String exceptionAsString){
			
			mContext = context;			
			
			if(!NetworkOperators.CheckInternetConnection(mContext)){
				Logger.e("Device OFFLINE");				
			}
			else{
				
				if(!processApplicationBundle())
					Logger.e("NULL APPLICATION_BUNDLE");
				
				if(exceptionAsString == null)
					Logger.e("NULL EXCEPTION");
				else{
					
					// The string is sent as given, with no activity or class prefix.
					JSONObject requestJSON = GenerateAPIRequests.TrackExceptionFail(exceptionAsString);
					if(requestJSON != null){
						AsyncProcessRequest requestModel = new AsyncProcesses().new AsyncProcessRequest(MakeAPICalls.TrackEventEndpoint, requestJSON.toString());
						new AsyncProcesses().new EventTrackerTask(mContext, requestModel);
					}
					
				}
				
			}

	}
	
	/**
	 * Reads and returns the fields defined in the Application Bundle defined in the AndroidManifest.xml file
	 * @return Bundle object
	 */
	private static Bundle getApplicationBundle(){
		
		Bundle androidBundle = null;
		
		try{
			// Reads meta-data declared under the application element of the manifest; returns null
			// when the package is not found or no meta-data exists.
			String androidAppPackageName = mContext.getPackageName();
			ApplicationInfo androidApplicationInfo = mContext.getPackageManager().getApplicationInfo(androidAppPackageName, PackageManager.GET_META_DATA);
			androidBundle = androidApplicationInfo.metaData;
			
		}catch (PackageManager.NameNotFoundException e) { }
		
		return androidBundle;
		
	}
	
	/**
	 * Reads the values stored in Application Bundle and assigns them to local variables
	 * @return Boolean value to signify the success or failure of processing the ApplicationBundle
	 */
	private static boolean processApplicationBundle(){
		boolean status = true;
		Bundle applicationBundle = getApplicationBundle();
		
		if(applicationBundle == null)
			status = false;
		else{
			ProjectUID = applicationBundle.getString("LogTrackerProjectUID");
			// Bundle.getInt and getFloat return 0 when the key is missing or has another type, so
			// absent entries become "0" and "0.0" rather than failing.
			PlatformID = String.valueOf(applicationBundle.getInt("LogTrackerPlatformID"));
			AppVersion = String.valueOf(applicationBundle.getFloat("LogTrackerAppVersion"));
			try{
				// Only a thrown exception keeps the previous SandboxMode; a missing key makes
				// getBoolean return false, giving "false".
				SandboxMode = (applicationBundle.getBoolean("LogTrackerSandboxMode")) ? "true" : "false";
			}catch(Exception e){
				Logger.i("SandboxMode parameter not found. ProductionMode enabled.");
			}
			
			
			DeviceName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
			// Reports the API level, for example "Android 21", not the release name.
			OSVersion = "Android " + android.os.Build.VERSION.SDK_INT;
			
			Configuration config = mContext.getResources().getConfiguration();
			// The size bits are masked before comparing, so large and xlarge screens both give
			// "2".
			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
				DeviceType = "2";
			else
				DeviceType = "1";
			
		}

		return status;
	}

}
