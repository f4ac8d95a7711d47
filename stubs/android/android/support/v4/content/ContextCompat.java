/*
 * Stand-in for the support library's ContextCompat, written from this project's callers: the
 * permission check hands on to the framework Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int checkSelfPermission(Context context, String permission) {
        // Unlike ContextCompat, this needs API 23 and has no null check.
        return context.checkSelfPermission(permission);
    }
}
