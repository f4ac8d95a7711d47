/*
 * Checks push registration against the server's device list. Launching registers the device under
 * the token that CacheSaver caches, then updates the device with app version, sandbox flag and the
 * last known location. lastKnownLocation seeds the locations before launch. updatedDevice polls up
 * to 10 seconds for the single device to reach the wanted state. logged counts lines under the
 * UniversalCloudNotification tag that start with a prefix.
 */
package com.zenneto.ford;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zenneto.lib.cloudnotification.RegistrationIntentService;
import com.zenneto.lib.cloudnotification.util.CacheSaver;
import com.zenneto.stubs.server.PushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushRegistrationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchRegistersTheDeviceThenUpdatesItWithLocationAndSandbox() {
        lastKnownLocation(41.0082, 28.9784);
        startApp();

        PushService.Device device = updatedDevice("41.0082");
        String token = new CacheSaver(app).getGCMRegisteredToken();
        // The key set must be exactly the cached token, so only one device is registered.
        assertEquals(Collections.singleton(token), server.devices().keySet());
        assertEquals("28.9784", device.longitude);
        assertEquals("1.0", device.appVersion);
        // No login has happened, so the device carries no username.
        assertNull(device.username);
        assertTrue(new CacheSaver(app).getIsGCMTokenSaved());
    }

    @Test
    public void newTokenRefreshesTheDeviceAndLaterLaunchesOnlyUpdateIt() {
        // The first main screen is finished so that the relaunch further down starts fresh.
        startApp().finish();
        // A null latitude accepts any update, because this test only cares that the device was
        // updated.
        updatedDevice(null);
        String oldToken = new CacheSaver(app).getGCMRegisteredToken();

        // The push service hands out a new token and has the registration run again.
        app.getSharedPreferences("InstanceID", Context.MODE_PRIVATE).edit().clear().commit();
        app.startService(new Intent(app, RegistrationIntentService.class));
        long end = System.currentTimeMillis() + 10000;
        // Waits until the old token disappears from the server; the next check then proves it was
        // replaced rather than added to.
        while (server.devices().containsKey(oldToken) && System.currentTimeMillis() < end)
            host.step();
        String newToken = new CacheSaver(app).getGCMRegisteredToken();
        assertEquals(Collections.singleton(newToken), server.devices().keySet());
        host.run(300);
        assertTrue(new CacheSaver(app).getIsGCMTokenSaved());

        lastKnownLocation(39.9334, 32.8597);
        host.launch(SplashActivity.class);
        runUntil(MainActivity.class);
        assertEquals("32.8597", updatedDevice("39.9334").longitude);
        // One DEVICE_REGISTERED and one DEVICE_REFRESHED log line in total: the later launch only
        // updated the device.
        assertEquals(1, logged("DEVICE_REGISTERED"));
        assertEquals(1, logged("DEVICE_REFRESHED"));
    }

    @Test
    public void launchWithLocationOffUpdatesTheDeviceWithoutALocation() {
        // With location disabled, the update must arrive with a null latitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        startApp();

        assertNull(updatedDevice(null).latitude);
    }

    private void lastKnownLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both network and GPS get the same fix, so either provider the app asks for gives these
        // coordinates.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Runs until the push server's one device is updated (with the given latitude, if any) and in sandbox mode. */
    private PushService.Device updatedDevice(String latitude) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Yields a device only when exactly one exists; with zero or several, the loop keeps
            // stepping.
            PushService.Device device = server.devices().size() == 1 ? server.devices().values().iterator().next() : null;
            // A set appVersion is what this helper treats as the update having arrived.
            if (device != null && device.appVersion != null && device.isSandbox && (latitude == null || latitude.equals(device.latitude)))
                return device;
            host.step();
        }
        // The error message includes the server's devices, to show what state was reached before
        // the timeout.
        throw new AssertionError("no update: " + server.devices());
    }

    private int logged(String what) {
        // Counts by prefix, so suffixes after the event name do not matter.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniversalCloudNotification"))
            if (item.msg.startsWith(what))
                count++;
        return count;
    }
}
