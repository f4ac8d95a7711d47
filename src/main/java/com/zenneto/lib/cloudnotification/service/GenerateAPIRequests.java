/*
 * Builds the request URLs for the push server's device calls by appending a path and query to
 * MakeAPICalls.ServiceEndpoint, reading the static UniversalCloudNotification fields at the moment
 * each method is called. The GET builders return a finished URL string. UpdateDevice instead
 * returns the URL together with a JSON body to be posted. Callers therefore need PROJECT_UID,
 * GCM_TOKEN and the other fields set before building a request, because a null String field is
 * appended as the text "null".
 */
package com.zenneto.lib.cloudnotification.service;

import android.location.Location;
import android.util.Pair;

import com.zenneto.lib.cloudnotification.UniversalCloudNotification;

import org.json.JSONObject;

public class GenerateAPIRequests {

    /**
     * Produces ServiceEndpoint +
     * "/RegisterDevice/{PROJECT_UID}/{PLATFORM_TYPE}/{DEVICE_TYPE}?Token={GCM_TOKEN}", with the
     * current token as the query value.
     */
    public static String RegisterDevice() {
        return new StringBuilder()
                .append(MakeAPICalls.ServiceEndpoint).append("/RegisterDevice")
                .append("/").append(UniversalCloudNotification.PROJECT_UID).append("/").append(UniversalCloudNotification.PLATFORM_TYPE).append("/").append(UniversalCloudNotification.DEVICE_TYPE)
                .append("?Token=").append(UniversalCloudNotification.GCM_TOKEN)
                .toString();
    }

    /**
     * OldToken comes from the caller while NewToken is read from GCM_TOKEN, so GCM_TOKEN must
     * already hold the replacement token when this is built.
     */
    public static String RefreshDevice(String OldToken) {
        return new StringBuilder()
                .append(MakeAPICalls.ServiceEndpoint).append("/RefreshDevice")
                .append("/").append(UniversalCloudNotification.PROJECT_UID).append("/").append(UniversalCloudNotification.PLATFORM_TYPE).append("/").append(UniversalCloudNotification.DEVICE_TYPE)
                .append("?OldToken=").append(OldToken)
                .append("&NewToken=").append(UniversalCloudNotification.GCM_TOKEN)
                .toString();
    }

    //For POST (/UpdateDevice)
    public static Pair<String, JSONObject> UpdateDevice(String username, Location location) {
        // The UpdateDevice URL carries no path or query values; everything the server needs
        // travels in the JSON body built below.
        String Endpoint = new StringBuilder()
                .append(MakeAPICalls.ServiceEndpoint).append("/UpdateDevice")
                .toString();

        JSONObject postData = new JSONObject();
        Pair<String, JSONObject> returnData = null;

        // If any put throws, the catch swallows it and returnData stays null, so callers must
        // check for a null pair.
        try {
            postData.put("ProjectUID", UniversalCloudNotification.PROJECT_UID);
            postData.put("Token", UniversalCloudNotification.GCM_TOKEN);
            postData.put("DeviceUID", null);
            postData.put("AppVersion", UniversalCloudNotification.APP_VERSION);

            // The Username and Location keys are added only when their arguments are non-null, so
            // the server sees them as absent rather than empty.
            if (username != null) {
                postData.put("Username", username);
            }

            if (location != null) {
                JSONObject locationData = new JSONObject();

                // Coordinates are sent as strings rather than numbers, and any comma in the text
                // is replaced by a dot; for example, a latitude of 12.5 becomes "12.5".
                locationData.put("Latitude", String.valueOf(location.getLatitude()).replaceAll(",", "."));
                locationData.put("Longitude", String.valueOf(location.getLongitude()).replaceAll(",", "."));

                postData.put("Location", locationData);
            }

            returnData = new Pair<String, JSONObject>(Endpoint, postData);

        } catch (Exception e) {

        }

        return returnData;
    }

    //For GET (/GetDeviceStatus)
    public static String GetDeviceStatus() {
        return new StringBuilder()
                .append(MakeAPICalls.ServiceEndpoint).append("/GetDeviceStatus")
                .append("/").append(UniversalCloudNotification.PROJECT_UID)
                .append("?Token=").append(UniversalCloudNotification.GCM_TOKEN)
                .toString();
    }

    //For GET (/SetActiveDevice)
    public static String SetActiveDevice(boolean isActive) {
        // The flag travels as a digit: true gives "&isActive=1" and false gives "&isActive=0".
        return new StringBuilder()
                .append(MakeAPICalls.ServiceEndpoint).append("/SetActiveDevice")
                .append("/").append(UniversalCloudNotification.PROJECT_UID)
                .append("?Token=").append(UniversalCloudNotification.GCM_TOKEN)
                .append("&isActive=").append((isActive ? "1" : "0"))
                .toString();
    }

    //For GET (/SetSandboxDevice)
    public static String SetSandboxDevice(boolean isSandbox) {
        // Encodes the flag the same way as SetActiveDevice, for example true gives "&isSandbox=1".
        return new StringBuilder()
                .append(MakeAPICalls.ServiceEndpoint).append("/SetSandboxDevice")
                .append("/").append(UniversalCloudNotification.PROJECT_UID)
                .append("?Token=").append(UniversalCloudNotification.GCM_TOKEN)
                .append("&isSandbox=").append((isSandbox ? "1" : "0"))
                .toString();
    }
}
