package com.zenneto.ford;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenneto.ford.services.Services;
import com.zenneto.stubs.server.StandInServer;
import com.zenneto.stubs.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a stand-in server per test with the app's endpoints pointed at it, the
 * app's static state as a fresh process has it, and a host that runs the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected StandInServer server;
    protected Host host;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, new File("stubs/data"));
        // This is done before any screen starts, so the app's first calls go to this test's
        // server.
        Host.pointAt(server.baseUrl());
        host = new Host();
        host.print = false;
        // These statics would otherwise carry values from an earlier test into this one.
        BaseApplication.Session.Clear();
        BaseApplication.IS_FATAL_ERROR_OCCURED = false;
        BaseApplication.IS_HOME_REQUESTED = false;
        MainActivity.REQUEST_FOR_RESULT = false;
        Services.ErrorMessage = null;
    }

    @After
    public void stopServer() {
        // Null when the server failed to start.
        if (server != null)
            server.stop();
    }

    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app from its launcher with the permissions granted, up to the main screen. */
    protected MainActivity startApp() {
        grantPermissions();
        host.launch(SplashActivity.class);
        // Startup gets 60 seconds, twice the limit of other screens, as it passes the splash
        // screen first.
        return host.runUntil(MainActivity.class, 60000);
    }

    protected <T extends Activity> T runUntil(Class<T> screen) {
        return host.runUntil(screen, 30000);
    }

    /** Runs until the app has no screen left (it closed), or fails. */
    protected void runUntilClosed() {
        // At most 50 steps; the check after the loop fails if a screen is still up.
        for (int i = 0; i < 50 && host.current() != null; i++)
            host.step();
        if (host.current() != null)
            throw new AssertionError("app not closed; on " + host.describe());
    }

    /** Runs until an alert dialog showing the given text is up, and returns it. */
    protected android.app.AlertDialog runUntilAlert(String text) {
        // A wall-clock limit, so a slow step counts against it.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // The text is looked for in the host's description of the screen, not in the dialog
            // alone.
            if (dialog != null && dialog.isShowing() && host.describe().contains(text))
                return dialog;
            host.step();
        }
        throw new AssertionError("alert \"" + text + "\" not shown; on " + host.describe());
    }

    /** Swipes a page: -1 to the next one, 1 to the previous one. */
    protected static void swipe(View view, int direction) {
        float width = view.getWidth(), y = view.getHeight() / 2f;
        // Width 1000 and direction -1: down at 800, moves to 680, 560, 440, 320 and 200, 20 ms
        // apart, and up at 200 after 120 ms.
        float from = direction < 0 ? width * 0.8f : width * 0.2f, to = direction < 0 ? width * 0.2f : width * 0.8f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The page of a pager that is on screen. */
    protected static ViewGroup pageOnScreen(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page whose left edge, after the scroll, lies at the pager's left padding.
            if (child.getLeft() - pager.getScrollX() == pager.getPaddingLeft())
                return (ViewGroup) child;
        }
        throw new AssertionError("no page on screen");
    }

    /** From the app's start to the Aster's main look. */
    protected DetailHolderActivity openAster() {
        MainActivity main = startApp();
        main.findViewById(R.id.btnMainSelect).performClick();
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        // Steps until the 360 button has been added, at most 50 times; the detail is returned even
        // if the button never appears.
        for (int i = 0; i < 50 && detail.findViewById(R.id.txtDetail360Big) == null; i++)
            host.step();
        return detail;
    }
}
