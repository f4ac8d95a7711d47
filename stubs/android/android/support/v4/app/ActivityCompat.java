/*
 * Stand-in for the support library's ActivityCompat, written from this project's callers. It takes
 * the name of the older ActivityCompat class in support-v4 r7: this compiled class comes first on
 * the classpath, so it replaces that one, and it keeps startActivities, which r7's own
 * TaskStackBuilder calls. Both hand on to the framework Activity.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

    /** Starts the intents as one task stack; true, as the framework always does it. */
    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    /** The answer comes to the activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike ActivityCompat, this has no fallback for systems before API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
