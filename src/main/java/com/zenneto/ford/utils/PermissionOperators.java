/*
 * Checks and requests runtime permissions for location, external storage writing and the camera.
 * Each request method first calls its matching check and asks the system only when the permission
 * is missing, tagging the request with one of the static codes so the activity's permission result
 * callback can tell which request is answered.
 */
package com.zenneto.ford.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionOperators {

    /**
     * Request codes passed to requestPermissions and handed back in the activity's result
     * callback; each permission group has its own value.
     */
    public static int REQUEST_LOCATION_PERMISSION = 10;
    public static int REQUEST_STORAGE_PERMISSION = 11;
    public static int REQUEST_CAMERA_PERMISSION = 12;

    public boolean isLocationPermissionGranded(Context baseActivity) {
        // Below API level 23 (Build.VERSION_CODES.M) permissions are granted at install time, so
        // every check returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine location must be granted; either one missing returns false.
            if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public boolean requestLocationPermission(Activity baseActivity) {
        if (this.isLocationPermissionGranded(baseActivity) == false) {
            // The request is asynchronous and the method returns true whether or not the user
            // grants it, so the outcome must be read from the callback.
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        return true;
    }

    public boolean isStoragePermissionGranded(Context baseActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public boolean requestStoragePermission(Activity baseActivity) {
        if (this.isStoragePermissionGranded(baseActivity) == false) {
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
        return true;
    }

    public boolean isCameraPermissionGranded(Context baseActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public boolean requestCameraPermission(Activity baseActivity) {
        if (this.isCameraPermissionGranded(baseActivity) == false) {
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
        return true;
    }
}
