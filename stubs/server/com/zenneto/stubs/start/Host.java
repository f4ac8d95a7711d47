package com.zenneto.stubs.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app in Robolectric, standing in for the phone: it runs the main
 * looper while background tasks work, starts the activities the app asks for (and hands results
 * back to the caller), runs the services it starts, answers the system's permission dialog as a
 * user who grants, and prints each screen that shows. Nothing the app itself should do is done here.
 */
public class Host {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final IntentForResult startedWith;

        Entry(ActivityController<? extends Activity> controller, IntentForResult startedWith) {
            this.controller = controller;
            this.startedWith = startedWith;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private String lastPrinted = "";
    private PermissionsRequest answered;
    public boolean print = true;
    public boolean grantPermissions = true;
    /** What a user does on each step (taps), if anything. */
    public java.util.function.Consumer<Activity> user;

    /** Points the app's endpoint settings at the stand-in server (see StandInServer). */
    public static void pointAt(String base) {
        com.zenneto.ford.services.ServiceEnpoints.ProjectPoolService = base + "/ProjectPool";
        com.zenneto.ford.services.ServiceEnpoints.PdfToImageService = base + "/PdfToImage/Service.asmx";
        com.zenneto.lib.cloudnotification.service.MakeAPICalls.ServiceEndpoint = base + "/Push";
        com.zenneto.lib.logtracker.service.MakeAPICalls.TrackEventEndpoint = base + "/LogTracker/TrackEvent";
        com.zenneto.lib.logtracker.service.MakeAPICalls.TrackLocationEndpoint = base + "/LogTracker/TrackLocation";
    }

    public Activity launch(Class<? extends Activity> activityClass) {
        return launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), activityClass));
    }

    public Activity launch(Intent intent) {
        stack.add(new Entry(Robolectric.buildActivity(resolve(intent), intent).setup(), null));
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the looper for about the given time (simulated), following the app's screens. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the screen on top is of the given class, or the time (real) runs out. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!(screen.isInstance(current())) && System.currentTimeMillis() < end) {
            step();
        }
        if (!screen.isInstance(current()))
            throw new AssertionError("screen " + screen.getSimpleName() + " not reached; on " + describe());
        return (T) current();
    }

    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        follow();
        printScreen();
        if (user != null && current() != null)
            user.accept(current());
    }

    /** Taps the first visible view whose content description is one of the given ones. */
    public static boolean tap(View view, String... descriptions) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view.getContentDescription() != null
                && java.util.Arrays.asList(descriptions).contains(view.getContentDescription().toString()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tap(((ViewGroup) view).getChildAt(i), descriptions))
                    return true;
        return false;
    }

    /** Runs each service the app starts, as the phone does, and ends those that stopped themselves. */
    private void runServices() {
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && started.getComponent() != null) {
            try {
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                // Each start builds and creates a new service with flags 0 and startId 1, unlike
                // Android, which hands a start request for a running service to the existing
                // instance without calling onCreate again, and gives each request its own
                // increasing startId. Only one started service is taken per step, so several
                // starts are run over several steps.
                services.add(Robolectric.buildService(service, started).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                // not one of the app's services
            }
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services))
            if (shadowOf(service.get()).isStoppedBySelf() && services.remove(service))
                service.destroy();
    }

    private void follow() {
        runServices();
        Activity top = current();
        if (top == null)
            return;
        ShadowActivity shadow = shadowOf(top);
        IntentForResult next = shadow.getNextStartedActivityForResult();
        if (next != null && resolve(next.intent) != null) {
            stack.get(stack.size() - 1).controller.pause().stop();
            stack.add(new Entry(Robolectric.buildActivity(resolve(next.intent), next.intent).setup(), next));
            return;
        }
        PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && asked != answered && grantPermissions) {
            answered = asked;
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            return;
        }
        if (top.isFinishing()) {
            Entry done = stack.remove(stack.size() - 1);
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Entry parent = stack.get(stack.size() - 1);
                if (done.startedWith != null && done.startedWith.requestCode >= 0)
                    shadowOf(parent.controller.get()).receiveResult(done.startedWith.intent,
                            shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                if (!parent.controller.get().isFinishing())
                    parent.controller.restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        if (intent.getComponent() == null)
            return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The activity on top and the texts it shows, with those of the dialog on top of it. */
    public String describe() {
        Activity top = current();
        StringBuilder sb = new StringBuilder("SCREEN " + (top == null ? "none" : top.getClass().getName()));
        if (top != null && top.getWindow() != null)
            texts(top.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            sb.append("\n  DIALOG");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private void printScreen() {
        String now = describe();
        if (print && !now.equals(lastPrinted))
            System.out.println(now);
        lastPrinted = now;
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append("\n  | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), sb);
    }
}
