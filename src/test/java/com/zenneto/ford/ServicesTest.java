/*
 * Starts the app against a server whose project.json cannot be parsed. It checks that the splash
 * shows the server-error alert and that the alert's negative button closes the app.
 */
package com.zenneto.ford;

import android.app.AlertDialog;

import com.zenneto.stubs.server.StandInServer;
import com.zenneto.stubs.start.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


public class ServicesTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void serverDataErrorShowsItsMessageAndExitCloses() throws Exception {
        // The server cannot read its project data: it answers ResultMessage DatabaseError.
        File data = folder.newFolder();
        // "{" is incomplete JSON, so the server cannot read its project data.
        Files.write(new File(data, "project.json").toPath(), "{".getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 lets the server take any free port; Host.pointAt then aims the app at that
        // address.
        server = StandInServer.start(0, data);
        Host.pointAt(server.baseUrl());

        grantPermissions();
        host.launch(SplashActivity.class);
        AlertDialog confirm = runUntilAlert("Giriş yapılamıyor. Sunucu geçersiz bir işlem yürüttü.");
        // The negative button is the exit choice; runUntilClosed requires the app to end.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntilClosed();
    }
}
