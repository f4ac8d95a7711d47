/*
 * Checks that the multimedia tab lays out one grid per group with the expected number of
 * thumbnails, and that each thumbnail loads a photo. Tapping a photo thumbnail opens the gallery
 * at that index within its own group, and the video thumbnail opens the player on the video's URL.
 * A second test fixes the thumbnail width on an xhdpi screen.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MultimediaTest extends CatalogueSteps {

    @Test
    public void multimediaTabShowsAGridPerGroupAndOpensGalleryAndPlayer() {
        View tab = openMultimediaTab();
        // groups and counts are parallel arrays: the group at index i has counts[i] cells.
        String[] groups = {"Dış Tasarım", "İç Tasarım", "Videolar"};
        int[] counts = {3, 2, 1};
        for (int i = 0; i < groups.length; i++) {
            GridView grid = grid(tab, groups[i]);
            assertEquals(groups[i], counts[i], grid.getChildCount());
            for (int cell = 0; cell < counts[i]; cell++) {
                ImageView thumb = (ImageView) grid.getChildAt(cell).findViewById(R.id.imgPhotoViewThumb);
                runUntilShown(thumb);
                assertTrue(groups[i] + " " + cell, showsPhoto(thumb));
            }
        }

        // The gallery holds only the tapped group's two photos and opens on the second one, the
        // one tapped.
        grid(tab, "İç Tasarım").getChildAt(1).findViewById(R.id.imgPhotoViewThumb).performClick();
        DetailPhotosBigActivity gallery = runUntil(DetailPhotosBigActivity.class);
        host.run(300);
        ViewPager photos = (ViewPager) gallery.findViewById(R.id.viewPagerGallery);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
        assertEquals("Arka koltuklar", ((TextView) pageOnScreen(photos).findViewById(R.id.txtImageName)).getText().toString());
        gallery.findViewById(R.id.btnClose).performClick();
        runUntil(DetailHolderActivity.class);

        grid(tab, "Videolar").getChildAt(0).findViewById(R.id.imgPhotoViewThumb).performClick();
        DetailVideosBigActivity player = runUntil(DetailVideosBigActivity.class);
        host.run(300);
        assertTrue(host.describe(), host.describe().contains("Aster tanıtım filmi"));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(server.baseUrl() + "/ProjectPool/Files/media/videos/aster_intro.mp4", video.getVideoURIString());
        // The media framework reports the video ready; the player starts it.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onADenseScreenThreeThumbnailsFillTheWidthLessTheMargins() {
        View tab = openMultimediaTab();
        View thumb = grid(tab, "Dış Tasarım").getChildAt(0).findViewById(R.id.imgPhotoViewThumb);
        // 320 dp are 640 px at 2 px a dp; each 8 dp margin is 16 px.
        assertEquals((640 - 2 * 16) / 3, thumb.getLayoutParams().width);
    }
}
