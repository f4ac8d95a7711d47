package com.zenneto.lib.logtracker.service;

import android.location.Location;

import com.zenneto.lib.logtracker.UniversalLogTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the POST bodies from the static fields of UniversalLogTracker, so the application bundle
 * must have been read before any method here is called. Every method returns null when the body
 * cannot be built.
 */
public class GenerateAPIRequests {

    public static JSONObject AppOnlineLaunch() {
        return TrackEvent("APP_LAUNCHED_ONLINE", null, -1);
    }

    /**
     * Stored and sent later, so EventDate keeps the time of the launch itself.
     */
    public static JSONObject AppOfflineLaunch() {
        return TrackEvent("APP_LAUNCHED_OFFLINE", null, -1);
    }

    public static JSONObject AppActivation() {
        return TrackEvent("APP_ACTIVATED", null, -1);
    }

    //For POST (TrackLocationEndpoint)
    public static JSONObject TrackLocation(Location location) {
        JSONObject postData = null;

        try {
            postData = DeviceData();

            // Latitude and Longitude go as strings, not as JSON numbers.
            JSONObject locationData = new JSONObject();
            locationData.put("Latitude", String.valueOf(location.getLatitude()).replaceAll(",", "."));
            locationData.put("Longitude", String.valueOf(location.getLongitude()).replaceAll(",", "."));

            postData.put("Location", locationData);
        } catch (Exception e) {
            postData = null;
        }

        return postData;
    }

    /**
     * An eventDuration of -1 marks an event with no duration; EventDuration is then left out.
     */
    public static JSONObject TrackCustomEvent(String eventText, long eventDuration) {
        return TrackEvent("CUSTOM_EVENT", eventText, eventDuration);
    }

    public static JSONObject TrackExceptionFail(String eventText) {
        return TrackEvent("EXCEPTION_FAIL", eventText, -1);
    }

    //For POST (TrackEventEndpoint)
    private static JSONObject TrackEvent(String eventType, String eventText, long eventDuration) {
        JSONObject postData = null;

        try {
            postData = DeviceData();
            postData.put("EventType", eventType);

            // A null value leaves the key out.
            postData.put("EventText", eventText);

            // Only -1 is left out; 0 and other negative durations are sent.
            if (eventDuration != -1) {
                postData.put("EventDuration", eventDuration);
            }
        } catch (Exception e) {
            // Any failure gives a null body rather than one with fields missing.
            postData = null;
        }

        return postData;
    }

    private static JSONObject DeviceData() throws JSONException {
        // This is called afresh for each body, so EventDate is the time the body is built, not the
        // time it is sent.
        JSONObject postData = new JSONObject();

        postData.put("ProjectUID", UniversalLogTracker.ProjectUID);
        postData.put("PlatformID", UniversalLogTracker.PlatformID);
        postData.put("AppVersion", UniversalLogTracker.AppVersion);
        postData.put("SandboxMode", UniversalLogTracker.SandboxMode);
        postData.put("DeviceName", UniversalLogTracker.DeviceName);
        postData.put("OSVersion", UniversalLogTracker.OSVersion);
        postData.put("DeviceType", UniversalLogTracker.DeviceType);
        // Nothing sets DeviceIMEI yet, so the key is left out while it is null.
        postData.put("DeviceIMEI", UniversalLogTracker.DeviceIMEI);
        // This uses the device's default time zone. Z writes the offset as a sign and four digits
        // with no colon, e.g. +0300, and Locale.US keeps the digits ASCII.
        postData.put("EventDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));

        return postData;
    }
}
