/*
 * Raises an exception through the crash reporter and checks three effects. A toast shows the app's
 * crash text. One EXCEPTION_FAIL event carrying the stack trace is posted to the server. A
 * fatal-error flag is set, which sends the next return to the main screen through the splash
 * screen and is cleared there.
 */
package com.zenneto.ford;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CrashReportTest extends AppTest {

    @Test
    public void crashShowsTheToastReportsTheTraceAndTheNextResumeGoesThroughTheSplash() throws Exception {
        MainActivity main = startApp();
        // Counting events first lets the check find exactly the one event this crash adds.
        int before = server.events().size();

        ACRA.getErrorReporter().handleException(new IllegalStateException("Beklenmeyen durum"));

        // Both the event and the toast come later, so the host is stepped until both appear, for
        // at most 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while ((server.events().size() == before || ShadowToast.shownToastCount() == 0) && System.currentTimeMillis() < end)
            host.step();
        assertEquals(main.getString(R.string.app_crash_dialog), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.events().size());
        JSONObject report = new JSONObject(server.events().get(before));
        assertEquals("EXCEPTION_FAIL", report.getString("EventType"));
        // The trace starts with the exception's toString, and its first frame is in this test
        // class, where the exception was created.
        assertTrue(report.getString("EventText").startsWith("java.lang.IllegalStateException: Beklenmeyen durum\n\tat " + getClass().getName()));
        assertTrue(BaseApplication.IS_FATAL_ERROR_OCCURED);

        // The user opens a vehicle and comes back: the main screen goes back through the splash.
        main.findViewById(R.id.btnMainSelect).performClick();
        end = System.currentTimeMillis() + 15000;
        while (host.current() == main && System.currentTimeMillis() < end)
            host.step();
        host.current().onBackPressed();
        runUntil(SplashActivity.class);
        assertTrue(main.isFinishing());
        runUntil(MainActivity.class);
        assertFalse(BaseApplication.IS_FATAL_ERROR_OCCURED);
    }
}
