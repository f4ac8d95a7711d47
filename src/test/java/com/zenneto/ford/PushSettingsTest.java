/*
 * Exercises UniversalCloudNotification's caller API against the push server: device status, the
 * active and sandbox flags, username updates on login and logoff, and single-receiver broadcast
 * registration, then the same calls once the server stops. The second test points MakeAPICalls at
 * an unreachable endpoint and runs AsyncTasks inline, so the failed update's log can be checked
 * despite another call in between. registeredDevice, deliver and waitFor all poll host.step under
 * a 10-second wall-clock limit.
 */
package com.zenneto.ford;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenneto.lib.cloudnotification.UniversalCloudNotification;
import com.zenneto.lib.cloudnotification.model.DeviceStatus;
import com.zenneto.lib.cloudnotification.service.MakeAPICalls;
import com.zenneto.lib.logtracker.UniversalLogTracker;
import com.zenneto.stubs.server.PushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PushSettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the receiver name plus the payload, so the assertions can tell which receiver
     * got what.
     */
    private final List<String> received = new ArrayList<>();

    @Test
    public void callerReadsAndChangesTheDeviceSettingsOnThePushServer() throws Exception {
        startApp();
        PushService.Device device = registeredDevice();

        DeviceStatus status = UniversalCloudNotification.getDeviceStatus();
        assertTrue(status.isActive);
        assertTrue(status.isSandbox);
        // Times are compared in whole seconds, so 1500 ms and 1999 ms both give 1 and sub-second
        // loss in transit does not fail the test.
        assertEquals(device.whenRegistered.getTime() / 1000, status.whenRegistered.getTime() / 1000);

        assertTrue(UniversalCloudNotification.setDeviceSettingsActivate(false));
        assertTrue(UniversalCloudNotification.setDeviceSettingsSandbox(false));
        status = UniversalCloudNotification.getDeviceStatus();
        assertFalse(status.isActive);
        assertFalse(status.isSandbox);
        // device is the server's own record, so it shows the change without being read again.
        assertFalse(device.isActive);

        UniversalCloudNotification.userLoginUpdater("ayse.yilmaz");
        // Username updates reach the server in the background, so the test waits instead of
        // asserting at once.
        waitFor(() -> "ayse.yilmaz".equals(device.username));
        UniversalCloudNotification.userLogoffUpdater();
        waitFor(() -> device.username == null);

        // One receiver at a time gets the payloads; after unregistering none does.
        UniversalCloudNotification.registerBroadcastReceiver(receiver("first"));
        deliver("{\"ID\":1}");
        waitFor(() -> received.size() == 1);
        // Registering "second" replaces "first": payload 2 must reach only "second".
        UniversalCloudNotification.registerBroadcastReceiver(receiver("second"));
        deliver("{\"ID\":2}");
        waitFor(() -> received.size() == 2);
        UniversalCloudNotification.unregisterBroadcastReceiver();
        // After unregistering, payload 3 adds nothing, even after deliver's 500 ms run.
        deliver("{\"ID\":3}");
        assertEquals(Arrays.asList("first {\"ID\":1}", "second {\"ID\":2}"), received);

        // Without the server the caller gets no status and no change.
        server.stop();
        // With the server stopped, status reads return null and both setters return false.
        assertNull(UniversalCloudNotification.getDeviceStatus());
        assertFalse(UniversalCloudNotification.setDeviceSettingsActivate(true));
        assertFalse(UniversalCloudNotification.setDeviceSettingsSandbox(true));
    }

    @Test
    public void aFailedUpdateLogsItsOwnErrorThoughAnotherCallSucceedsMeanwhile() {
        MainActivity main = startApp();
        registeredDevice();
        // Lets the startup calls finish before the endpoint is switched, so they are not the ones
        // that fail.
        host.run(500);

        // The push server is out of reach; the background calls run one after the other, so the
        // tracked event's call is done before the failed update's result is handled.
        MakeAPICalls.ServiceEndpoint = "http://127.0.0.1:1/Push";
        // Runnable::run executes each background task inline on the calling thread, giving the
        // strict one-after-the-other order described above.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UniversalCloudNotification.userLoginUpdater("ayse.yilmaz");
        UniversalLogTracker.customEventTracker(main, "BROCHURE_OPENED");
        host.run(300);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniversalCloudNotification"))
            logged.add(item.msg);
        // contains rather than an exact list, because other lines share the tag.
        assertTrue(logged.contains("DEVICE_UPDATED -> CantConnect"));
    }

    private PushService.Device registeredDevice() {
        // Waits for a single device that already has sandbox set, which is the state the callers
        // build on.
        waitFor(() -> server.devices().size() == 1 && server.devices().values().iterator().next().isSandbox);
        return server.devices().values().iterator().next();
    }

    private BroadcastReceiver receiver(final String name) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(name + " " + intent.getStringExtra("data"));
            }
        };
    }

    /** Delivers a message the way the push service does, and lets it be handled. */
    private void deliver(String payload) {
        app.startService(new Intent(app, GCMListenerService.class).putExtra("from", "000000000000").putExtra("gcm_data", payload));
        // Runs 500 ms after starting the service so the payload can be handled and broadcast
        // before the caller checks.
        host.run(500);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            host.step();
        // Asserting once more after the loop turns a timeout into a test failure.
        assertTrue(condition.getAsBoolean());
    }
}
