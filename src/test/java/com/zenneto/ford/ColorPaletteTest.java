/*
 * Checks the colour palette on the detail's multimedia tab. The palette stays hidden until the 360
 * package has been downloaded and the turntable opened. After that it pages through the colours
 * and rotates the shown colour's image. When the screen is recreated it starts at the first colour
 * again. assertColour reads the colour page on screen and compares its two texts and the path its
 * image was loaded from.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ColorPaletteTest extends Car360Steps {

    @Test
    public void afterThePackageTheMultimediaTabShowsTheColoursAndRotateKeepsTheColour() {
        DetailHolderActivity detail = openAster();
        // Before the package is on the device, the palette layout is GONE rather than merely
        // invisible.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutDetailColorPalette).getVisibility());
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", android.app.AlertDialog.BUTTON_POSITIVE);
        answer("Görüntülemek ister misiniz?", android.app.AlertDialog.BUTTON_POSITIVE);
        // Leaving the turntable must return to the very same detail instance, which the palette
        // checks below keep using.
        loadedTurntable().onBackPressed();
        assertSame(detail, runUntil(DetailHolderActivity.class));

        // The multimedia tab is the next page of the detail.
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        // Drags left by an eighth of the pager's width in 6 moves, and the test expects the pager
        // to land on the next tab.
        drag(tabs, -tabs.getWidth() / 8f, 6);
        host.run(1000);
        assertEquals("Multimedya", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        View palette = detail.findViewById(R.id.layoutDetailColorPalette);
        assertEquals(View.VISIBLE, palette.getVisibility());
        ViewPager colours = (ViewPager) detail.findViewById(R.id.viewPagerDetailColorPalette);
        assertEquals(3, colours.getAdapter().getCount());
        assertColour(colours, "Ateş Kırmızısı", "Metalik", "Colors/red_front.png");

        drag(colours, -colours.getWidth() / 8f, 6);
        host.run(1000);
        assertColour(colours, "Derin Mavi", "Metalik", "Colors/blue_front.png");
        // Rotate swaps the front image for the back one without changing the page, so the current
        // item stays 1.
        detail.findViewById(R.id.btnColorPaletteRotate).performClick();
        host.run(1000);
        assertEquals(1, colours.getCurrentItem());
        assertColour(colours, "Derin Mavi", "Metalik", "Colors/blue_back.png");

        // Turning the phone rebuilds the screen, and the system brings the colour pages back.
        detail.recreate();
        host.run(1000);
        DetailHolderActivity turned = (DetailHolderActivity) host.current();
        assertNotSame(detail, turned);
        tabs = (ViewPager) turned.findViewById(R.id.viewPagerDetail);
        drag(tabs, -tabs.getWidth() / 8f, 6);
        host.run(1000);
        colours = (ViewPager) pageOnScreen(tabs).findViewById(R.id.viewPagerDetailColorPalette);
        assertColour(colours, "Ateş Kırmızısı", "Metalik", "Colors/red_front.png");
    }

    private static void assertColour(ViewPager colours, String big, String small, String image) {
        ViewGroup page = pageOnScreen(colours);
        assertEquals(big, ((TextView) page.findViewById(R.id.txtColorBig)).getText().toString());
        assertEquals(small, ((TextView) page.findViewById(R.id.txtColorSmall)).getText().toString());
        assertTrue(image, shows((ImageView) page.findViewById(R.id.imgColor), image));
    }
}
