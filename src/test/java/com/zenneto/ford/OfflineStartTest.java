/*
 * Starts the app once online so the project tree is fetched, then relaunches with no active
 * network, the server stopped and the session cleared. Dismissing the offline alert with its
 * negative button must still reach the main screen. That screen must hold the same page tree and
 * four main-screen vehicles as the first start.
 */
package com.zenneto.ford;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OfflineStartTest extends AppTest {

    @Test
    public void ignoringTheOfflineAlertGoesOnWithTheCachedTree() throws Exception {
        startApp().finish();
        // One step lets the finish go through; the pages are then kept as a string to compare
        // after the restart.
        host.step();
        String tree = BaseApplication.Session.DATA_PROJECT_TREE.getJSONArray("Pages").toString();

        // A later start with no network and no server, as a fresh process.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        // Clearing the session empties the in-memory tree, so the equality below holds only if the
        // tree is loaded again without the server.
        BaseApplication.Session.Clear();
        host.launch(SplashActivity.class);
        AlertDialog offline = runUntilAlert("İnternet bağlantısı bulunamadı.");
        offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntil(MainActivity.class);
        assertEquals(tree, BaseApplication.Session.DATA_PROJECT_TREE.getJSONArray("Pages").toString());
        assertEquals(4, BaseApplication.Session.MAIN_SCREEN_VEHICLES.size());
    }
}
