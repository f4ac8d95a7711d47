/*
 * Drives the 360 turntable into the interior panorama and checks that a marker opens its hotspot
 * page. It then deletes VR/interior.xml and checks that the interior opens with a toast and no
 * views. Both halves reuse the same turntable activity and its view 9005, so the back presses must
 * return to Detail360ViewActivity before the second click.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PanoramicTest extends Car360Steps {

    @Test
    public void hotspotFiveOpensTheInteriorWhoseHotspotsOpenTheirPages() {
        Detail360ViewActivity turntable = openTurntable();
        ImageView frame = (ImageView) turntable.findViewById(R.id.img360View);
        // The drag and a step come before the click on 9005. The frame check after the interior
        // opens confirms the turntable still shows frame 30 underneath it.
        drag(frame, 20, 2);
        host.step();
        turntable.findViewById(9005).performClick();
        Detail360ViewPanoramicActivity interior = runUntil(Detail360ViewPanoramicActivity.class);
        assertTrue(showsFrame(frame, 30));

        // The front face (interior_0) fills the view, with one marker per interior.xml hotspot.
        ViewGroup panorama = (ViewGroup) ((ViewGroup) interior.findViewById(android.R.id.content)).getChildAt(0);
        // Three children means the face image plus two markers.
        assertEquals(3, panorama.getChildCount());
        assertTrue(shows((ImageView) panorama.getChildAt(0), "VR/interior_0.jpg"));
        // Tapping child 2, the second marker, must open the pager at item 1, so marker child index
        // minus one gives the page index.
        panorama.getChildAt(2).performClick();
        Detail360ViewHotspotDialog dialog = runUntil(Detail360ViewHotspotDialog.class);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewPagerHotspot);
        assertEquals(1, pager.getCurrentItem());
        ViewGroup page = pageOnScreen(pager);
        assertEquals("Arka Koltuklar", ((TextView) page.findViewById(R.id.txtHotspotTitle)).getText().toString());
        assertTrue(shows((ImageView) page.findViewById(R.id.imgHotspotImage), "TurntableImages/hs_3.png"));
        dialog.onBackPressed();
        runUntil(Detail360ViewPanoramicActivity.class).onBackPressed();
        runUntil(Detail360ViewActivity.class);
        // Both back presses must leave no dialog showing and 9005 still visible, otherwise the
        // second click below would not reach the interior.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, turntable.findViewById(9005).getVisibility());

        // A package without interior.xml: the interior opens empty with a read error.
        assertTrue(new File(carFolder(), "VR/interior.xml").delete());
        turntable.findViewById(9005).performClick();
        interior = runUntil(Detail360ViewPanoramicActivity.class);
        assertEquals("Dosya okuma hatası.", ShadowToast.getTextOfLatestToast());
        panorama = (ViewGroup) ((ViewGroup) interior.findViewById(android.R.id.content)).getChildAt(0);
        // Zero children: not even the face image is added when the XML cannot be read.
        assertEquals(0, panorama.getChildCount());
    }
}
