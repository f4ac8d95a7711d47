/*
 * Opens the full-screen gallery from the second exterior thumbnail and checks that it starts on
 * that photo and pages to the next one. A double tap zooms in: the page indicator hides and swipes
 * stop changing the photo. A second double tap restores normal scale and paging. name reads the
 * caption of the page on screen.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GalleryTest extends CatalogueSteps {

    @Test
    public void galleryPagesFromTheChosenPhotoAndZoomingStopsPaging() {
        View tab = openMultimediaTab();
        grid(tab, "Dış Tasarım").getChildAt(1).findViewById(R.id.imgPhotoViewThumb).performClick();
        DetailPhotosBigActivity gallery = runUntil(DetailPhotosBigActivity.class);
        host.run(300);
        ViewPager photos = (ViewPager) gallery.findViewById(R.id.viewPagerGallery);
        View indicator = gallery.findViewById(R.id.viewPagerIndicator);
        assertEquals("Arka görünüm", name(photos));
        // -1 pages forward, to the third exterior photo.
        swipe(photos, -1);
        host.run(500);
        assertEquals("Jantlar", name(photos));

        ImageView photo = (ImageView) pageOnScreen(photos).findViewById(R.id.imageView);
        runUntilShown(photo);
        assertTrue(showsPhoto(photo));
        doubleTap(photo);
        host.run(300);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // While zoomed, a swipe back stays on the same photo.
        swipe(photos, 1);
        host.run(500);
        assertEquals("Jantlar", name(photos));

        // Back at normal scale the indicator shows again and swiping pages again.
        doubleTap(photo);
        host.run(300);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Two swipes back from the third photo reach the first one, which shows paging works
        // again.
        swipe(photos, 1);
        host.run(500);
        swipe(photos, 1);
        host.run(500);
        assertEquals("Ön görünüm", name(photos));
    }

    private static String name(ViewPager photos) {
        return ((TextView) pageOnScreen(photos).findViewById(R.id.txtImageName)).getText().toString();
    }
}
