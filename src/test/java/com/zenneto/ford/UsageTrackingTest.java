/*
 * Checks the usage events that the log tracker sends to the test server. These cover activation on
 * the first online launch, online and offline launches, custom events and exception reports, plus
 * the offline-launch database. Tests read the event bodies recorded by the server. events filters
 * them by EventType, and waitForEvent steps the host until the wanted count arrives or ten seconds
 * pass. Network and location state are set through Robolectric shadows of the system services.
 */
package com.zenneto.ford;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenneto.ford.services.Services;
import com.zenneto.lib.logtracker.UniversalLogTracker;
import com.zenneto.lib.logtracker.util.CacheSaver;
import com.zenneto.lib.logtracker.util.DatabaseUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsageTrackingTest extends AppTest {

    /**
     * The Robolectric application, used for system services and to open the tracker's cache and
     * database directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstOnlineLaunchActivatesTheAppAndLaterLaunchesAreTracked() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(41.0082);
        location.setLongitude(28.9784);
        // A last-known network location is set before launch, and the activation must report it
        // unchanged.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        startApp().finish();
        JSONObject activation = waitForEvent("APP_ACTIVATED", 1).get(0);
        assertEquals("YOUR_APP_UID", activation.getString("ProjectUID"));
        assertEquals("1", activation.getString("PlatformID"));
        assertEquals("1.0", activation.getString("AppVersion"));
        assertEquals("true", activation.getString("SandboxMode"));
        assertEquals("1", activation.getString("DeviceType"));
        // Exactly one location report reaches the server.
        assertEquals(1, server.locations().size());
        JSONObject tracked = new JSONObject(server.locations().get(0)).getJSONObject("Location");
        assertEquals("41.0082", tracked.getString("Latitude"));
        assertEquals("28.9784", tracked.getString("Longitude"));
        // The run gives the tracker time to record activation in its cache before the cache is
        // read.
        host.run(300);
        assertTrue(new CacheSaver(app).getIsAppActivated());
        // The first launch sends only the activation, with no online-launch event.
        assertTrue(events("APP_LAUNCHED_ONLINE").isEmpty());

        // The second launch is tracked as an online launch. No second activation is sent, because
        // the cache flag is now set.
        host.step();
        host.launch(SplashActivity.class);
        runUntil(MainActivity.class);
        waitForEvent("APP_LAUNCHED_ONLINE", 1);
        assertEquals(1, events("APP_ACTIVATED").size());
    }

    @Test
    public void offlineLaunchIsStoredAndSentWithTheNextOnlineLaunch() throws Exception {
        startApp().finish();
        waitForEvent("APP_ACTIVATED", 1);
        host.run(300);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection. Session.Clear makes the splash run
        // its launch checks again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BaseApplication.Session.Clear();
        host.launch(SplashActivity.class);
        // The alert's negative button continues into the app offline.
        runUntilAlert("İnternet bağlantısı bulunamadı.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntil(MainActivity.class).finish();
        host.run(300);
        // The offline launch is stored as one database entry and is not sent.
        assertEquals(1, new DatabaseUtils(app).getOfflineLaunchEntryList().size());
        assertTrue(events("APP_LAUNCHED_OFFLINE").isEmpty());

        // Restoring the saved NetworkInfo brings the connection back. The next launch sends the
        // stored offline launch and an online launch, and the stored list then reads back as null.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        BaseApplication.Session.Clear();
        host.launch(SplashActivity.class);
        runUntil(MainActivity.class);
        waitForEvent("APP_LAUNCHED_OFFLINE", 1);
        assertEquals(1, events("APP_LAUNCHED_ONLINE").size());
        host.run(300);
        assertNull(new DatabaseUtils(app).getOfflineLaunchEntryList());
    }

    @Test
    public void customEventsAndExceptionReportsReachTheTrackerAsBuilt() throws Exception {
        MainActivity main = startApp();
        IllegalStateException e = new IllegalStateException("Fiyat listesi okunamadi");
        StringWriter trace = new StringWriter();
        // The printed stack trace is the text expected after "Exception:" in each report about e.
        e.printStackTrace(new PrintWriter(trace));

        UniversalLogTracker.customEventTracker(main, "BROCHURE_OPENED");
        UniversalLogTracker.customEventTracker(main, "VIDEO_WATCHED", 4200);
        UniversalLogTracker.exceptionFailTracker(main, "timeout");
        UniversalLogTracker.exceptionFailTracker(main, "PDF", "timeout");
        UniversalLogTracker.exceptionFailTracker(main, (String) null, "no message");
        UniversalLogTracker.exceptionFailTracker(main, e);
        UniversalLogTracker.exceptionFailTracker(main, "PDF", e);
        UniversalLogTracker.exceptionFailTracker(main, Services.class, e);
        UniversalLogTracker.exceptionFailTracker(app, Services.class, e);
        UniversalLogTracker.exceptionFailTracker(app, "report as text");
        // Without a class or an exception nothing is sent.
        UniversalLogTracker.exceptionFailTracker(main, (Class<?>) null, e);
        UniversalLogTracker.exceptionFailTracker(main, (Exception) null);

        // The third custom event, PACKAGE_UPGRADE_SUCCESS, is not sent by this test, so it comes
        // from the app's own start.
        List<JSONObject> custom = waitForEvent("CUSTOM_EVENT", 3);
        List<String> texts = new ArrayList<>();
        for (JSONObject event : custom)
            texts.add(event.getString("EventText") + (event.has("EventDuration") ? " " + event.getLong("EventDuration") : ""));
        assertEquals(new HashSet<>(Arrays.asList("PACKAGE_UPGRADE_SUCCESS", "BROCHURE_OPENED", "VIDEO_WATCHED 4200")), new HashSet<>(texts));

        texts.clear();
        for (JSONObject event : waitForEvent("EXCEPTION_FAIL", 8))
            texts.add(event.getString("EventText"));
        // Parts are joined by " | ". Message appears only when text is given, and Activity only
        // with an activity context. A call with the application and plain text sends the text as
        // it is. Sets are compared, so arrival order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(
                "Activity:MainActivity | Exception:timeout",
                "Activity:MainActivity | Message:PDF | Exception:timeout",
                "Activity:MainActivity | Exception:no message",
                "Activity:MainActivity | Exception:" + trace,
                "Activity:MainActivity | Message:PDF | Exception:" + trace,
                "Activity:MainActivity | Class:Services | Exception:" + trace,
                "Class:Services | Exception:" + trace,
                "report as text")), new HashSet<>(texts));
        host.run(500);
        // A second count after 500 ms shows the two null calls sent nothing late.
        assertEquals(8, events("EXCEPTION_FAIL").size());
    }

    @Test
    public void oneDatabaseStoresReadsAndFlushesOfflineLaunches() {
        DatabaseUtils database = new DatabaseUtils(app);
        // add returns true, the list then holds one entry, flush returns true, and afterwards the
        // list reads as null, not empty.
        assertTrue(database.addOfflineLaunchEntry());
        assertEquals(1, database.getOfflineLaunchEntryList().size());
        assertTrue(database.flushOfflineLaunchEntryList());
        assertNull(database.getOfflineLaunchEntryList());
    }

    /** The log tracker's events of the given type, oldest first. */
    private List<JSONObject> events(String type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String body : server.events())
            if (new JSONObject(body).getString("EventType").equals(type))
                found.add(new JSONObject(body));
        return found;
    }

    /** Runs until the log tracker has the given number of events of the type. */
    private List<JSONObject> waitForEvent(String type, int count) throws Exception {
        // A wall-clock limit of ten seconds, because events arrive from background sending.
        long end = System.currentTimeMillis() + 10000;
        while (events(type).size() < count && System.currentTimeMillis() < end)
            host.step();
        // Asserting equality also fails on more events than expected.
        assertEquals(count, events(type).size());
        return events(type);
    }
}
