package com.zenneto.stubs.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenneto.ford.MainActivity;
import com.zenneto.ford.PermissionActivity;
import com.zenneto.ford.SplashActivity;
import com.zenneto.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (stubs/start runs it through Maven): starts the stand-in server, launches the
 * app's SplashActivity in Robolectric and prints each screen until the main screen shows, then
 * writes a picture of it to target/screen.png where Robolectric's native graphics run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(System.getenv("PORT") == null ? 0 : Integer.parseInt(System.getenv("PORT")), new File("stubs/data"));
        try {
            System.out.println("stand-in server at " + server.baseUrl());
            Host.pointAt(server.baseUrl());
            Host host = new Host();
            // the user goes through the permission intro, and the system's dialogs are granted
            host.user = activity -> {
                if (activity instanceof PermissionActivity)
                    Host.tap(activity.getWindow().getDecorView(), "Next", "Finish");
            };
            host.launch(SplashActivity.class);
            MainActivity main = host.runUntil(MainActivity.class, 120000);
            host.run(3000);
            System.out.println(host.describe());
            try {
                View root = main.getWindow().getDecorView();
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("picture of the screen: target/screen.png");
            } catch (Throwable e) {
                System.out.println("no picture of the screen: " + e);
            }
        } finally {
            server.stop();
        }
    }
}
