/*
 * Exercises the 360-degree turntable screen: drags change frames, hotspot markers are placed and
 * shown per frame, and hotspot dialogs open with their pages. Other tests edit or damage package
 * files to check how the screen reads them. Car360Steps supplies the downloaded package folder
 * (carFolder) and the ways to reach the screen. It also supplies drag, showsFrame and shows to act
 * on the screen and inspect it. Tests that edit files do so after downloadTurntable and before
 * tapping the 360 entry, so the screen reads the changed files. Hotspot markers are found by view
 * ids counting up from 9000, one per hotspot index.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.FontTypefaceChanger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TurntableTest extends Car360Steps {

    @Test
    public void dragTurnsFramesAndAHotspotTapTurnsToItAndOpensItsDialog() {
        Detail360ViewActivity turntable = openTurntable();
        ProgressBar progressBar = (ProgressBar) turntable.findViewById(R.id.progressBar);
        // Max and progress both equal the 36 frames, and the bar is hidden once every frame is
        // loaded.
        assertEquals(36, progressBar.getMax());
        assertEquals(36, progressBar.getProgress());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        // assertSame needs GetFont to return the same typeface instance for the same face on each
        // call.
        assertSame(FontTypefaceChanger.GetFont(turntable, Constants.FontFaces.Regular),
                ((TextView) turntable.findViewById(R.id.txtProgress)).getTypeface());
        assertEquals(Arrays.asList(0), visibleHotspots(turntable));
        assertPlaced(turntable, 0, 512, 330);

        // One frame per 15 px: to the right goes back (0 wraps to 35), to the left forward.
        ImageView frame = (ImageView) turntable.findViewById(R.id.img360View);
        // A 20 px drag to the right crosses one 15 px step, so frame 0 goes back and wraps to 35.
        // Hotspot 0 moves from x 512 to 452, which is 60 px per frame.
        drag(frame, 20, 1);
        host.step();
        assertTrue(showsFrame(frame, 35));
        assertPlaced(turntable, 0, 452, 330);
        // This drag turns three frames forward, from 35 through 0 and 1 to 2, and at frame 2
        // hotspot 1 is visible too.
        drag(frame, -20, 3);
        host.step();
        assertTrue(showsFrame(frame, 2));
        assertEquals(Arrays.asList(0, 1), visibleHotspots(turntable));
        // Hotspot 1's x is 512 - 4 * 60 = 272, four 60 px steps left of the centre, at y 420.
        assertPlaced(turntable, 1, 512 - 4 * 60, 420);

        // Hotspot 1 stops at frame 6; its dialog has a page per content.
        turntable.findViewById(9001).performClick();
        Detail360ViewHotspotDialog dialog = runUntil(Detail360ViewHotspotDialog.class);
        // The tap first turns the turntable to hotspot 1's stop frame, 6. While the dialog is up,
        // every marker is hidden.
        assertTrue(showsFrame(frame, 6));
        assertEquals(new ArrayList<Integer>(), visibleHotspots(turntable));
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewPagerHotspot);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.viewPagerHotspotIndicator).getVisibility());
        assertPage(pager, "Jantlar", "17 inç alaşım jantlar.", "TurntableImages/hs_1.png");
        // A drag of an eighth of the pager's width to the left turns to the second page, and the
        // run lets the scroll settle.
        drag(pager, -pager.getWidth() / 8f, 6);
        host.run(1000);
        assertEquals(1, pager.getCurrentItem());
        assertPage(pager, "Lastik basınç uyarısı", "Basınç düştüğünde gösterge panelinde uyarır.", "TurntableImages/hs_1b.png");

        dialog.findViewById(R.id.btnClose).performClick();
        assertSame(turntable, runUntil(Detail360ViewActivity.class));
        // After the close, frame 6 shows only hotspot 1.
        assertEquals(Arrays.asList(1), visibleHotspots(turntable));

        // Already at its frame: the dialog opens at once; a tap outside the pages closes it.
        turntable.findViewById(9001).performClick();
        dialog = runUntil(Detail360ViewHotspotDialog.class);
        // layoutRoot is the area around the pages, and a tap there closes the dialog just as
        // btnClose does.
        dialog.findViewById(R.id.layoutRoot).performClick();
        assertSame(turntable, runUntil(Detail360ViewActivity.class));
        assertTrue(showsFrame(frame, 6));
    }

    @Test
    public void aPackageMissingAHotspotFileShowsAReadErrorAndDoesNotTurn() {
        DetailHolderActivity detail = downloadTurntable();
        // Deleting hotspot 3's data file makes the screen show the read-error toast and create no
        // marker views at all. Drags then no longer change the frame.
        assertTrue(new File(carFolder(), "HotPointsData/data_3.xml").delete());

        detail.findViewById(R.id.txtDetail360Big).performClick();
        Detail360ViewActivity turntable = runUntil(Detail360ViewActivity.class);
        waitForFrames(turntable);
        assertEquals("Dosya okuma hatası.", ShadowToast.getTextOfLatestToast());
        assertNull(turntable.findViewById(9000));
        ImageView frame = (ImageView) turntable.findViewById(R.id.img360View);
        drag(frame, -20, 2);
        host.step();
        assertFalse(showsFrame(frame, 2));
    }

    @Test
    public void aHotspotWithoutAStopOpensItsDialogWhereTheTurntableStands() throws Exception {
        DetailHolderActivity detail = downloadTurntable();
        File data = new File(carFolder(), "HotPointsData/data_1.xml");
        // Removing the stopAt attribute leaves hotspot 1 with no stop frame.
        Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath()), UTF_8).replace(" stopAt=\"6\"", "").getBytes(UTF_8));

        detail.findViewById(R.id.txtDetail360Big).performClick();
        Detail360ViewActivity turntable = loadedTurntable();
        ImageView frame = (ImageView) turntable.findViewById(R.id.img360View);
        drag(frame, -20, 2);
        turntable.findViewById(9001).performClick();
        host.runUntil(Detail360ViewHotspotDialog.class, 5000);
        // With no stop, the dialog opens while frame 2, left by the drag, is still shown.
        assertTrue(showsFrame(frame, 2));
    }

    @Test
    public void backWhileTheTurntableTurnsOrLoadsClosesItWithoutACrash() throws Exception {
        // Back while the turntable turns to hotspot 1's frame.
        Detail360ViewActivity turntable = openTurntable();
        turntable.findViewById(9001).performClick();
        // Back is pressed right after the tap, while the turn toward frame 6 is still running. The
        // 500 ms run then lets any pending turn steps fire after the screen is gone.
        turntable.onBackPressed();
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        host.run(500);

        // Back while the first frame loads: frame 0 is a pipe that gives the screen its first look
        // at once, and the loading task its frame only after the back.
        File frame0 = new File(carFolder(), "TurntableImages/sq_00.png");
        byte[] picture = Files.readAllBytes(frame0.toPath());
        assertTrue(frame0.delete());
        // The frame file is replaced by a named pipe made with mkfifo. Opening a pipe for reading
        // blocks until a writer opens it, so the test decides when each reader gets its bytes.
        assertEquals(0, new ProcessBuilder("mkfifo", frame0.getPath()).start().waitFor());
        // The first reader of frame 0 gets the picture at once from a background writer.
        pipeOpened(frame0).thenAccept(out -> write(out, picture));
        detail.findViewById(R.id.txtDetail360Big).performClick();
        turntable = runUntil(Detail360ViewActivity.class);
        // The loading task's read is held open until after the back, so that task finishes reading
        // while the screen is closing.
        CompletableFuture<OutputStream> loading = pipeOpened(frame0);
        stepWithFramesUntil(turntable, loading::isDone);
        assertTrue("frame 0 loading", loading.isDone());
        turntable.onBackPressed();
        write(loading.get(), picture);
        host.run(500);
        // The detail screen must be back on top, with no crash from the late frame.
        assertSame(detail, host.current());
    }

    /** The pipe opened for writing, once the app opens it for reading. */
    private static CompletableFuture<OutputStream> pipeOpened(File pipe) {
        // Opening a FileOutputStream on a pipe blocks until a reader opens the other end, so it
        // runs in supplyAsync. The IOException is wrapped because the supplier cannot throw
        // checked exceptions.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return new FileOutputStream(pipe);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static void write(OutputStream pipe, byte[] picture) {
        // try-with-resources closes the pipe after writing, which gives the reader end-of-file.
        try (OutputStream out = pipe) {
            out.write(picture);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void hotspotFilesStartingWithASpaceKeepTheirTextAndAnEmptyOneIsAReadError() throws Exception {
        DetailHolderActivity detail = downloadTurntable();
        File content = new File(carFolder(), "HotPointsContent/content_0.xml");
        // A leading space is added to hotspot 0's content file, and the dialog must still show the
        // same title, text and image.
        Files.write(content.toPath(), (" " + new String(Files.readAllBytes(content.toPath()), "UTF-8")).getBytes("UTF-8"));

        detail.findViewById(R.id.txtDetail360Big).performClick();
        Detail360ViewActivity turntable = loadedTurntable();
        turntable.findViewById(9000).performClick();
        Detail360ViewHotspotDialog dialog = runUntil(Detail360ViewHotspotDialog.class);
        assertPage((ViewPager) dialog.findViewById(R.id.viewPagerHotspot), "LED Farlar",
                "Gündüz farları ve otomatik yükseklik ayarı.", "TurntableImages/hs_0.png");
        dialog.findViewById(R.id.btnClose).performClick();
        runUntil(Detail360ViewActivity.class).finish();

        // An empty hotpoints.xml must give the same read-error toast once the frames are loaded.
        Files.write(new File(carFolder(), "hotpoints.xml").toPath(), new byte[0]);
        runUntil(DetailHolderActivity.class).findViewById(R.id.txtDetail360Big).performClick();
        waitForFrames(runUntil(Detail360ViewActivity.class));
        assertEquals("Dosya okuma hatası.", ShadowToast.getTextOfLatestToast());
    }

    private static List<Integer> visibleHotspots(Detail360ViewActivity turntable) {
        List<Integer> visible = new ArrayList<>();
        // Six markers, ids 9000 to 9005, are checked. If any of them is missing, getVisibility on
        // null throws here.
        for (int i = 0; i < 6; i++)
            if (turntable.findViewById(9000 + i).getVisibility() == View.VISIBLE)
                visible.add(i);
        return visible;
    }

    /** The marker's centre is at the frame's point scaled from 768 px high to the shown height. */
    private static void assertPlaced(Detail360ViewActivity turntable, int hotspot, int x, int y) {
        View marker = turntable.findViewById(9000 + hotspot);
        // For example, a layout 1536 px high gives a ratio of 2, so the point (512, 330) must be
        // centred at (1024, 660), within 1.5 px.
        float ratio = turntable.findViewById(R.id.img360Layout).getHeight() / 768f;
        assertEquals(x * ratio, marker.getLeft() + marker.getWidth() / 2f, 1.5f);
        assertEquals(y * ratio, marker.getTop() + marker.getHeight() / 2f, 1.5f);
    }

    private static void assertPage(ViewPager pager, String title, String text, String image) {
        // Only the page on screen is read, so the pager must have settled first.
        ViewGroup page = pageOnScreen(pager);
        assertEquals(title, ((TextView) page.findViewById(R.id.txtHotspotTitle)).getText().toString());
        assertEquals(text, ((TextView) page.findViewById(R.id.txtHotspotText)).getText().toString());
        assertTrue(shows((ImageView) page.findViewById(R.id.imgHotspotImage), image));
    }
}
