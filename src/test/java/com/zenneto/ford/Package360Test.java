/*
 * Exercises the 360 package flow from the detail's 360 entries: confirm, download with a
 * determinate progress bar, unpack, store the update stamp, and open the turntable. Other cases
 * cover busy alerts while a download or unpack runs, and an older stored stamp that asks for an
 * update, where back cancels the download. They also cover storage and connection failures and a
 * detail that lists no package. Background work is waited for with runTasksUntil and a condition
 * on the progress text, and the unpacked files are checked under carFolder.
 */
package com.zenneto.ford;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.stubs.server.StandInServer;
import com.zenneto.stubs.start.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class Package360Test extends Car360Steps {

    /**
     * This is the stamp the test expects stored under key 20 after a full download.
     */
    private static final String STAMP = "2016-05-02 10:30:00";

    @Test
    public void downloadsWithProgressUnzipsStampsAndOpensTheTurntable() {
        final DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        alertSaying("Bu otomobili 360° inceleyebilmek için üç boyutlu data paketi indirilsin mi?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        final ProgressBar progressBar = (ProgressBar) detail.findViewById(R.id.progressBar);
        final List<Integer> progress = new ArrayList<>();
        // Each new determinate value is recorded once, so the list holds the bar's distinct steps.
        // The loop runs until the progress text shows the step that follows the download.
        runTasksUntil(() -> {
            if (!progressBar.isIndeterminate() && progressBar.getVisibility() == View.VISIBLE
                    && (progress.isEmpty() || progress.get(progress.size() - 1) != progressBar.getProgress()))
                progress.add(progressBar.getProgress());
            return showing(detail, R.id.txtProgress, "Kütüphane kaydediliyor..");
        });
        // More than two distinct values ending at 100 show that the bar moved in steps rather than
        // jumping straight to done.
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(progress.size() - 1) == 100);

        alertSaying("360° görünüm şimdi hazır. Görüntülemek ister misiniz?");
        // Key 20 is the same number as in the CarData_20.zip name used by the failure test.
        assertEquals(STAMP, new CacheUtils(detail).getDeviceDataLastUpdate(20));
        // Only files in TurntableImages whose names start with sq_ are counted, and 36 are
        // expected from the served zip.
        assertEquals(36, new File(carFolder(), "TurntableImages").list((d, n) -> n.startsWith("sq_")).length);
        assertTrue(new File(carFolder(), "VR/interior.xml").isFile());
        assertTrue(new File(carFolder(), "Colors/colorPalette.xml").isFile());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        answer("Görüntülemek ister misiniz?", AlertDialog.BUTTON_POSITIVE);
        loadedTurntable().onBackPressed();

        // With the stored stamp equal to the detail's, the entry opens the turntable at once.
        assertSame(detail, runUntil(DetailHolderActivity.class));
        // The latest dialog is kept to show that the small entry opens the turntable without a new
        // alert, now that the stored stamp matches.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.txtDetail360Small).performClick();
        runUntil(Detail360ViewActivity.class);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void busyAlertsWhileDownloadingAndUnzipping() {
        final DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        AlertDialog confirm = alertSaying("indirilsin mi?");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // While the download text shows, tapping the entry again only raises the busy alert, which
        // is dismissed.
        runTasksUntil(() -> showing(detail, R.id.txtProgress, "360° görünüm indiriliyor.."));
        detail.findViewById(R.id.txtDetail360Big).performClick();
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("360° Paket indiriliyor. Lütfen bekleyiniz.", message(busy));
        busy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        runTasksUntil(() -> showing(detail, R.id.txtProgress, "Kütüphane kaydediliyor.."));
        // During unpacking the small entry raises a different busy alert, and back is refused with
        // a toast, so the screen stays open.
        detail.findViewById(R.id.txtDetail360Small).performClick();
        assertEquals("360° Paket hazırlanıyor. Lütfen bekleyiniz.", message(ShadowAlertDialog.getLatestAlertDialog()));
        detail.onBackPressed();
        assertEquals("Paket açılıyor. Lütfen bekleyiniz.", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        // Declining the view offer leaves the user on the same detail screen.
        answer("Görüntülemek ister misiniz?", AlertDialog.BUTTON_NEGATIVE);
        assertSame(detail, host.current());
    }

    @Test
    public void olderStoredStampAsksToUpdateAndBackCancelsTheDownload() {
        // The device holds this car's package from an earlier publication.
        new CacheUtils(org.robolectric.RuntimeEnvironment.getApplication()).setDeviceDataLastUpdate(20, "2016-01-01 00:00:00");
        final DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        AlertDialog update = alertSaying("Bu otomobil için üç boyutlu data paketi güncellemesi yayınlanmıştır. Şimdi indirilsin mi?");
        // A slow connection: the download (run on the serial executor) waits until the user has
        // answered the back confirm.
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // This task is queued before the click and holds the serial executor, so the download
        // queued after it cannot start until the latch is counted down. If the wait is cut short,
        // the interrupt flag is restored.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        runTasksUntil(() -> showing(detail, R.id.txtProgress, "360° görünüm indiriliyor.."));
        detail.onBackPressed();
        AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Devam eden paket yüklemesi iptal edilecek.\nÇıkmak istediğinizden emin misiniz?", message(cancel));
        assertFalse(detail.isFinishing());
        // The cancel is confirmed and stepped before the latch is released, so the download can
        // only begin after the cancellation was requested.
        cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
        slowNetwork.countDown();

        runUntil(MainActivity.class);
        host.run(1000);
        // The old stamp survives and the car folder does not exist, so a cancelled update leaves
        // neither a new stamp nor package files.
        assertEquals("2016-01-01 00:00:00", new CacheUtils(detail).getDeviceDataLastUpdate(20));
        assertFalse(carFolder().exists());
    }

    @Test
    public void failedDownloadsAlertAndTheEntryAsksAgain() {
        DetailHolderActivity detail = openAster();
        // Storage refuses the file: a folder there already has the zip's name.
        File blocked = new File(Environment.getExternalStorageDirectory(), Constants.FilePaths.DownloadPath + "/CarData_20.zip");
        assertTrue(blocked.mkdirs());
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        answer("Paket indirilemiyor.\nLütfen tekrar deneyiniz.", AlertDialog.BUTTON_POSITIVE);
        // After a failure the progress bar is GONE, whereas after a successful download it is
        // INVISIBLE.
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());

        // The connection is gone.
        assertTrue(blocked.delete());
        // With the server stopped, the second attempt cannot connect and gets the connection
        // message instead of the storage one.
        server.stop();
        server = null;
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        alertSaying("Paket indirilemiyor.\nBağlantınızı kontrol ediniz.");
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
        // Neither failure stores a stamp for key 20.
        assertNull(new CacheUtils(detail).getDeviceDataLastUpdate(20));
    }

    @Test
    public void aDetailWithoutAPackageAlerts() throws Exception {
        // A server whose Aster 360 detail lists no zip.
        Path data = Files.createTempDirectory("data-no-zip");
        // The served data is copied to a temporary folder so that only the copy's tree.json is
        // edited.
        copy(new File("stubs/data").toPath(), data);
        Path tree = data.resolve("tree.json");
        String json = new String(Files.readAllBytes(tree), StandardCharsets.UTF_8);
        // replaceFirst empties only the first "Zips" array in the file. The [^\]]* part stops at
        // the first closing bracket, so the array must hold no nested brackets.
        Files.write(tree, json.replaceFirst("\"Zips\": \\[[^\\]]*\\]", "\"Zips\": []").getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StandInServer.start(0, data.toFile());
        // The new server's base URL is handed to the app through Host.pointAt, since it can differ
        // from the stopped server's.
        Host.pointAt(server.baseUrl());

        DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        alertSaying("İndirilecek geçerli bir paket bulunamadı.");
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
        assertNull(new CacheUtils(detail).getDeviceDataLastUpdate(20));
    }

    /**
     * Files.walk visits parents before their children, so each directory is created before files
     * are copied into it. relativize keeps the same layout under the target, and
     * try-with-resources closes the walk's stream.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target);
            }
        }
    }
}
