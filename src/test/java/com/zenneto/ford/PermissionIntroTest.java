/*
 * Checks the permission intro that the splash opens when permissions are missing. With nothing
 * granted, it shows the location slide and then the storage slide; with only storage missing, it
 * shows storage alone. host.grantPermissions is flipped between taps and steps to decide how each
 * pending request is answered, so the order of those calls is what drives each slide change.
 */
package com.zenneto.ford;

import android.Manifest;
import android.app.Activity;

import com.zenneto.stubs.start.Host;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionIntroTest extends AppTest {

    @Test
    public void introAsksForEachMissingPermissionThenGoesBackToTheSplash() {
        // Nothing granted: a slide per permission, forward blocked until the asked one is granted.
        host.grantPermissions = false;
        host.launch(SplashActivity.class);
        PermissionActivity intro = runUntil(PermissionActivity.class);
        assertTrue(host.describe(), host.describe().contains("Konum Servisleri"));
        // Next fires the location request while grants are off, so after a step the location slide
        // is still shown.
        assertTrue(tap(intro, "Next"));
        host.step();
        assertTrue(host.describe(), host.describe().contains("Konum Servisleri"));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        // Turning grants on before the step lets the pending request succeed, which moves the
        // intro to the storage slide.
        host.grantPermissions = true;
        host.step();
        assertTrue(host.describe(), host.describe().contains("Depolama Alanı"));

        // Back cancels the intro, and the splash closes with it.
        intro.onBackPressed();
        runUntilClosed();

        // Only storage missing now: its slide alone, and finishing it returns to the splash.
        host.grantPermissions = false;
        host.launch(SplashActivity.class);
        intro = runUntil(PermissionActivity.class);
        assertTrue(host.describe(), host.describe().contains("Depolama Alanı"));
        assertFalse(host.describe().contains("Konum Servisleri"));
        host.grantPermissions = true;
        // With grants on, Finish requests only storage, and the flow must reach MainActivity
        // within 60 seconds.
        assertTrue(tap(intro, "Finish"));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        host.runUntil(MainActivity.class, 60000);
    }

    /**
     * Searches the whole decor view for the labelled button. Callers assert the boolean result, so
     * a missing label fails the test.
     */
    private static boolean tap(Activity screen, String button) {
        return Host.tap(screen.getWindow().getDecorView(), button);
    }
}
