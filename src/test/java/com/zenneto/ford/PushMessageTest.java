/*
 * Checks how GCMListenerService turns a push payload into a notification and a broadcast. send
 * starts the service directly with the extras the push service would use. deliver polls the shadow
 * NotificationManager for the given notification id. listen records every payload broadcast with
 * the com.zenneto.ford.PUSH_MESSAGE action into broadcasts. listen has to run before send, or the
 * broadcast is missed.
 */
package com.zenneto.ford;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTest {

    /**
     * app, broadcasts and notifications are shared by every helper, so broadcasts collects
     * payloads from all sends within one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends a message the way the push service does: it starts the app's listener service. */
    private void send(String payload) {
        // The payload travels in the "gcm_data" extra, next to a "from" extra.
        app.startService(new Intent(app, GCMListenerService.class).putExtra("from", "000000000000").putExtra("gcm_data", payload));
    }

    /** Sends a message and runs until its notification is posted and its broadcast received. */
    private Notification deliver(String payload, int id) {
        send(payload);
        // Polls against a 10-second wall-clock deadline. On timeout the method returns null, and
        // the caller's assertions fail.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(notifications).getNotification(id) == null && System.currentTimeMillis() < end)
            host.step();
        // The notification can appear before the broadcast is received, so a further 300 ms is run
        // before returning.
        host.run(300);
        return shadowOf(notifications).getNotification(id);
    }

    /** Keeps the payloads broadcast with the manifest's action. */
    private void listen() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores the "data" extra unchanged, so assertions can compare it with the exact
                // JSON sent.
                broadcasts.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.zenneto.ford.PUSH_MESSAGE"));
    }

    @Test
    public void messageShowsItsNotificationAndIsBroadcast() throws Exception {
        startApp();
        listen();
        String media = server.baseUrl() + "/ProjectPool/Files/media/";
        // ID 7 is also the notification id that deliver waits for. ICON and IMAGE point at media
        // on the test server, so they can be fetched into the large icon and the picture.
        JSONObject message = new JSONObject().put("TYPE", "PAGE").put("ID", 7).put("TITLE", "Kampanya")
                .put("MESSAGE", "Yeni model geldi").put("ICON", media + "pages/p10_thumb.png").put("IMAGE", media + "photos/aster_main_2.jpg");

        Notification n = deliver(message.toString(), 7);

        assertNotNull(n);
        assertEquals("Kampanya", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Yeni model geldi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Exactly one broadcast, carrying the payload string unchanged.
        assertEquals(Collections.singletonList(message.toString()), broadcasts);
    }

    @Test
    public void titleFallsBackToTheAppNameUrlMessagesOpenNothingAndOnlyJsonIsShown() throws Exception {
        startApp();
        listen();
        // The app is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        // A plain, non-JSON message produces neither a notification nor a broadcast, even after 1
        // second.
        send("Yeni model geldi");
        host.run(1000);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(broadcasts.isEmpty());

        // A TITLE of the string "null" falls back to the app name. The URL type posts with no
        // content intent, default priority and no images.
        Notification n = deliver("{\"TYPE\":\"URL\",\"ID\":8,\"TITLE\":\"null\",\"MESSAGE\":\"Kampanya sayfasi\"}", 8);
        assertEquals("Ford Türkiye", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.contentIntent);
        assertEquals(Notification.PRIORITY_DEFAULT, n.priority);
        assertNull(n.getLargeIcon());
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));

        // Without TYPE or TITLE, the notification still opens MainActivity.
        n = deliver("{\"ID\":9,\"MESSAGE\":\"Servis hatirlatmasi\"}", 9);
        assertEquals("Ford Türkiye", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Two broadcasts, from IDs 8 and 9; the plain-text message added none.
        assertEquals(2, broadcasts.size());
    }
}
