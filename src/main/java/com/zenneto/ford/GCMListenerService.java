/*
 * Handles incoming GCM messages. Each message carries a JSON string under "gcm_data".
 * onMessageReceived parses it, then passes the object first to generateNotification, which builds
 * and posts a system notification, and then to broadcastNotification, which re-sends the raw JSON
 * inside the app. generateNotification catches its own errors, so a failed notification still lets
 * the broadcast go out. A parse failure skips both.
 */
package com.zenneto.ford;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenneto.ford.enums.Constants;
import com.zenneto.lib.cloudnotification.UniversalCloudNotification;

import java.util.List;

import org.json.JSONObject;

public class GCMListenerService extends GcmListenerService {

    private static final String TAG = "GCMListenerService";

    /**
     * A static field shared by every message; it is fetched and given a default configuration the
     * first time an icon or image is needed.
     */
    private static ImageLoader imageLoader = null;
    
    
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
    	
    	try {

    		// A missing "gcm_data" or text that is not valid JSON makes the JSONObject constructor
    		// throw, and the catch below then drops the whole message.
    		String data = bundle.getString("gcm_data");
    		JSONObject jsonData = new JSONObject(data);
        
    		Log.d(TAG, "From: " + from);
    		Log.d(TAG, "Message: " + data);
       
        
    		generateNotification(jsonData);
    		broadcastNotification(jsonData);
        

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        
    }

    private void generateNotification(JSONObject data) {
    	
    	try {
    		
    		// optString without a default returns an empty string when TYPE is absent, so type is
    		// never null and the equalsIgnoreCase check below cannot throw.
    		String type = data.optString("TYPE");
    		// Messages without an ID all share notification id 0, so each of them replaces the
    		// previous one in the shade.
    		int id = data.optInt("ID", 0);
    		String title = data.optString("TITLE", null);
    		String message = data.optString("MESSAGE", null);
    		String icon = data.optString("ICON", null);
    		String image = data.optString("IMAGE", null);
    		JSONObject items;
    		if (data.has("CUSTOM_ITEMS"))
    			items = data.optJSONObject("CUSTOM_ITEMS");
    		
       
    		// A JSON null read through optString comes back as the text "null", so both an absent
    		// and a null title fall back to the app name; the icon and image checks below follow
    		// the same rule.
    		if (title == null || "null".equals(title)) {
    			title = Constants.Strings.AppName;
    		} 
        
    
    		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
    												.setSmallIcon(R.drawable.ic_notification)
    												.setContentTitle(title)
    												.setContentText(message)
    												.setAutoCancel(true)
    												.setSound(defaultSoundUri);
        
    		// Any type other than URL opens MainActivity; a URL notification gets no content
    		// intent.
    		if (!type.equalsIgnoreCase("URL")) {
    			Intent intent = new Intent(this, MainActivity.class);
    			// The notification ID as request code with FLAG_ONE_SHOT: each notification's intent
    			// can fire once.
    			PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,	PendingIntent.FLAG_ONE_SHOT);
    			notificationBuilder.setContentIntent(pendingIntent);
    		} 
        
        
    		if (icon != null && !"null".equals(icon)) {
    			if (imageLoader == null) { 
    				imageLoader = ImageLoader.getInstance();
    			}
    			if (!imageLoader.isInited()) {
    				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    			}
    			// loadImageSync blocks until the image is loaded; the result becomes the
    			// notification's large icon.
    			Bitmap imageBitmap = imageLoader.loadImageSync(icon);
        	
    			notificationBuilder.setLargeIcon(imageBitmap);
    		}
        
    		if (image != null && !"null".equals(image)) {
    			if (imageLoader == null) { 
    				imageLoader = ImageLoader.getInstance();
    			}
    			if (!imageLoader.isInited()) {
    				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    			}
    			Bitmap imageBitmap = imageLoader.loadImageSync(image);
        	
    			// A big image switches the expanded notification to the picture style, with the
    			// message repeated as its summary text.
    			notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
    					.bigPicture(imageBitmap)
    					.setSummaryText(message));
    		}
        
        	
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			notificationBuilder.setColor(getResources().getColor(R.color.App_Primary_Color));
    		}
        
        	
    		// High priority, which can show as a heads-up, is set only while the app is in the
    		// foreground and only on API 16 and above.
    		if (isAppOnForeground(this)) { // APP AÇIKSA HEADS-UP GÖSTER...
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    				notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
    			} 
    		} 
        
    		NotificationManager notificationManager =	(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    		// Posting with an id that is already shown updates that notification instead of adding
    		// a second one.
    		notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void broadcastNotification(JSONObject data) {
    	
    	// In-app receivers registered for this action get the whole payload as a JSON string in
    	// the "data" extra.
    	Intent intent = new Intent(UniversalCloudNotification.GCM_BROADCAST_ACTION);
    	intent.putExtra("data", data.toString());
    	sendBroadcast(intent);
        
    }
    
    /**
     * Reports true only if a running process whose name equals the package name has foreground
     * importance; a null process list means false.
     */
    private boolean isAppOnForeground(Context context) {
    	
    	boolean isOnForeground  = false;
    	
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null) {
	        return false;
	    }
	    final String packageName = context.getPackageName();
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
	        	isOnForeground = true;
	            break;
	        }
	    }
	  
	    return isOnForeground;
	    
	}

    
}
