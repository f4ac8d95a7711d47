/*
 * Sets up multidex and ACRA crash reporting when the process starts, and holds process-wide static
 * state shared by the screens. SELECTED_ITEMS works as a stack of chosen JSON items: AddContent
 * pushes, RemoveContent pops the end, and GetLastContent peeks at it. The list is null until
 * onCreate runs, so these static helpers must not be called before the application is created.
 * Session caches loaded project data until Clear is called.
 */
package com.zenneto.ford;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONObject;

@ReportsCrashes(mode = ReportingInteractionMode.TOAST, resToastText = R.string.app_crash_dialog, forceCloseDialogAfterToast = false)
public class BaseApplication extends Application {
    public static boolean IS_FATAL_ERROR_OCCURED = false;
    public static boolean IS_HOME_REQUESTED = false;
    public static List<JSONObject> SELECTED_ITEMS = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext, before onCreate, lets classes from secondary dex files
        // load during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SELECTED_ITEMS = new Vector<>();
        ACRA.init(this);
        // The sender is set after init so that crash reports go to BaseReportSender.
        ACRA.getErrorReporter().setReportSender(new BaseReportSender());
    }

    public static void AddContent(JSONObject obj) {
        SELECTED_ITEMS.add(obj);
    }

    public static void RemoveContent() {
        // Popping an empty stack does nothing.
        if (SELECTED_ITEMS.size() > 0)
            SELECTED_ITEMS.remove((SELECTED_ITEMS.size() - 1));
    }

    public static JSONObject GetLastContent() {
        JSONObject obj = null;
        // Returns null when the stack is empty; callers must handle that.
        if (SELECTED_ITEMS.size() > 0)
            obj = SELECTED_ITEMS.get((SELECTED_ITEMS.size() - 1));

        return obj;
    }

    public static void ResetContent() {
        // A new Vector is assigned instead of clearing the old one, so any reference already held
        // to the old list keeps its items.
        SELECTED_ITEMS = new Vector<>();
    }

    public static int GetContentSize() {
        return SELECTED_ITEMS.size();
    }

    public static class Session {
        public static Date LAST_UPDATE = null;
        public static JSONObject DATA_PROJECT_TREE = null;
        public static JSONObject DATA_PROJECT_PAGES = null;
        public static HashMap<Integer, JSONObject> MAIN_SCREEN_VEHICLES = null;
        public static HashMap<String, String> PROJECT_PROPERTIES = null;

        public static void Clear() {
            LAST_UPDATE = null;
            DATA_PROJECT_TREE = null;
            DATA_PROJECT_PAGES = null;
            PROJECT_PROPERTIES = null;
            MAIN_SCREEN_VEHICLES = null;
        }
    }
}
