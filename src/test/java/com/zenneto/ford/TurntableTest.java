package com.zenneto.ford;

import android.app.AlertDialog;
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
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        assertEquals(36, progressBar.getMax());
        assertEquals(36, progressBar.getProgress());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertSame(FontTypefaceChanger.GetFont(turntable, Constants.FontFaces.Regular),
                ((TextView) turntable.findViewById(R.id.txtProgress)).getTypeface());
        assertEquals(Arrays.asList(0), visibleHotspots(turntable));
        assertPlaced(turntable, 0, 512, 330);

        // One frame per 15 px: to the right goes back (0 wraps to 35), to the left forward.
        ImageView frame = (ImageView) turntable.findViewById(R.id.img360View);
        drag(frame, 20, 1);
        host.step();
        assertTrue(showsFrame(frame, 35));
        assertPlaced(turntable, 0, 452, 330);
        drag(frame, -20, 3);
        host.step();
        assertTrue(showsFrame(frame, 2));
        assertEquals(Arrays.asList(0, 1), visibleHotspots(turntable));
        assertPlaced(turntable, 1, 512 - 4 * 60, 420);

        // Hotspot 1 stops at frame 6; its dialog has a page per content.
        turntable.findViewById(9001).performClick();
        Detail360ViewHotspotDialog dialog = runUntil(Detail360ViewHotspotDialog.class);
        assertTrue(showsFrame(frame, 6));
        assertEquals(new ArrayList<Integer>(), visibleHotspots(turntable));
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewPagerHotspot);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.viewPagerHotspotIndicator).getVisibility());
        assertPage(pager, "Jantlar", "17 inç alaşım jantlar.", "TurntableImages/hs_1.png");
        drag(pager, -pager.getWidth() / 8f, 6);
        host.run(1000);
        assertEquals(1, pager.getCurrentItem());
        assertPage(pager, "Lastik basınç uyarısı", "Basınç düştüğünde gösterge panelinde uyarır.", "TurntableImages/hs_1b.png");

        dialog.findViewById(R.id.btnClose).performClick();
        assertSame(turntable, runUntil(Detail360ViewActivity.class));
        assertEquals(Arrays.asList(1), visibleHotspots(turntable));

        // Already at its frame: the dialog opens at once; a tap outside the pages closes it.
        turntable.findViewById(9001).performClick();
        dialog = runUntil(Detail360ViewHotspotDialog.class);
        dialog.findViewById(R.id.layoutRoot).performClick();
        assertSame(turntable, runUntil(Detail360ViewActivity.class));
        assertTrue(showsFrame(frame, 6));
    }

    @Test
    public void aPackageMissingAHotspotFileShowsAReadErrorAndDoesNotTurn() {
        DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        answer("Görüntülemek ister misiniz?", AlertDialog.BUTTON_NEGATIVE);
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
    public void hotspotFilesStartingWithASpaceKeepTheirTextAndAnEmptyOneIsAReadError() throws Exception {
        DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        answer("Görüntülemek ister misiniz?", AlertDialog.BUTTON_NEGATIVE);
        File content = new File(carFolder(), "HotPointsContent/content_0.xml");
        Files.write(content.toPath(), (" " + new String(Files.readAllBytes(content.toPath()), "UTF-8")).getBytes("UTF-8"));

        detail.findViewById(R.id.txtDetail360Big).performClick();
        Detail360ViewActivity turntable = loadedTurntable();
        turntable.findViewById(9000).performClick();
        Detail360ViewHotspotDialog dialog = runUntil(Detail360ViewHotspotDialog.class);
        assertPage((ViewPager) dialog.findViewById(R.id.viewPagerHotspot), "LED Farlar",
                "Gündüz farları ve otomatik yükseklik ayarı.", "TurntableImages/hs_0.png");
        dialog.findViewById(R.id.btnClose).performClick();
        runUntil(Detail360ViewActivity.class).finish();

        Files.write(new File(carFolder(), "hotpoints.xml").toPath(), new byte[0]);
        runUntil(DetailHolderActivity.class).findViewById(R.id.txtDetail360Big).performClick();
        waitForFrames(runUntil(Detail360ViewActivity.class));
        assertEquals("Dosya okuma hatası.", ShadowToast.getTextOfLatestToast());
    }

    private static List<Integer> visibleHotspots(Detail360ViewActivity turntable) {
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < 6; i++)
            if (turntable.findViewById(9000 + i).getVisibility() == View.VISIBLE)
                visible.add(i);
        return visible;
    }

    /** The marker's centre is at the frame's point scaled from 768 px high to the shown height. */
    private static void assertPlaced(Detail360ViewActivity turntable, int hotspot, int x, int y) {
        View marker = turntable.findViewById(9000 + hotspot);
        float ratio = turntable.findViewById(R.id.img360Layout).getHeight() / 768f;
        assertEquals(x * ratio, marker.getLeft() + marker.getWidth() / 2f, 1.5f);
        assertEquals(y * ratio, marker.getTop() + marker.getHeight() / 2f, 1.5f);
    }

    private static void assertPage(ViewPager pager, String title, String text, String image) {
        ViewGroup page = pageOnScreen(pager);
        assertEquals(title, ((TextView) page.findViewById(R.id.txtHotspotTitle)).getText().toString());
        assertEquals(text, ((TextView) page.findViewById(R.id.txtHotspotText)).getText().toString());
        assertTrue(shows((ImageView) page.findViewById(R.id.imgHotspotImage), image));
    }
}
