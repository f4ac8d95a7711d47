/*
 * Checks the splash start-up. A first launch downloads the package, shows "% 100", stores version
 * "3", loads the project tree and writes content images under external storage. A second launch
 * with that stored version goes straight to the main screen. The other test stops the server,
 * expects the connection-failure alert, then restarts the server on the same port and retries from
 * the alert.
 */
package com.zenneto.ford;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.stubs.server.StandInServer;

import org.junit.Test;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startDownloadsThePackageAndOpensTheMainScreen() {
        grantPermissions();
        Activity splash = host.launch(SplashActivity.class);
        // The full download is allowed up to 60 seconds.
        MainActivity main = host.runUntil(MainActivity.class, 60000);
        // The first splash must end on "% 100", which shows the progress text reached completion.
        assertEquals("% 100", shownProgress(splash));
        assertEquals("3", new CacheUtils(main).getVersion());
        assertTrue(BaseApplication.Session.DATA_PROJECT_TREE.has("Pages"));
        File content = new File(Environment.getExternalStorageDirectory(), Constants.FilePaths.ContentPath);
        assertTrue(new File(content, "img_main_01.jpg").isFile());
        assertTrue(new File(content, "img_main_thumb_04.png").isFile());

        // A second start with the stored version goes straight to the main screen.
        main.finish();
        // A step lets the finish take effect before the relaunch.
        host.step();
        splash = host.launch(SplashActivity.class);
        runUntil(MainActivity.class);
        // null means the progress text stayed hidden, so no download ran.
        assertEquals(null, shownProgress(splash));
        assertEquals("3", new CacheUtils(main).getVersion());
    }

    @Test
    public void unreachableServerOffersRetryThatWorksOnceItIsBack() throws Exception {
        // The port is kept so the restarted server answers at the address the app already uses.
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        grantPermissions();
        host.launch(SplashActivity.class);
        AlertDialog confirm = runUntilAlert("Giriş yapılamıyor. Sunucu bağlantısı kurulamadı.");

        // The server restarts with the stubs/data folder; the positive button retries.
        server = StandInServer.start(port, new File("stubs/data"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(MainActivity.class);
        assertTrue(BaseApplication.Session.DATA_PROJECT_TREE.has("Pages"));
    }

    /** The download progress the last splash screen showed, null if none. */
    private static String shownProgress(Activity splash) {
        TextView text = (TextView) splash.findViewById(R.id.txtSplashProgress);
        // A hidden or gone progress text counts as none and gives null.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }
}
