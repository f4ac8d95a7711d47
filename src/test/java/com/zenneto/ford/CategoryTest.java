/*
 * Drives the category screen from the side menu. Paging updates a position/total counter, and a
 * page's vehicle name opens its detail. The toolbar's home button then finishes both screens back
 * to the main one. A closed category screen can be garbage-collected, and content with nothing to
 * show raises an alert and is backed out of. Each test calls startApp, then advances the host
 * between steps so loaders and page animations settle before the next check.
 */
package com.zenneto.ford;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CategoryTest extends CatalogueSteps {

    @Test
    public void categoryPagesCountAlongAndOpenByTypeAndHomeUnwindsToMain() {
        MainActivity main = startApp();
        CategoryActivity category = openCategory(main, "Binek Araçlar");
        ViewPager pager = (ViewPager) category.findViewById(R.id.viewPagerCategory);
        TextView counter = (TextView) category.findViewById(R.id.txtCategoryCounter);
        // The counter reads position/count, so the first of three pages shows 1/3.
        assertEquals("1/3", counter.getText().toString());
        assertNotNull(findText(category.findViewById(R.id.content_frame), "Şehir ve uzun yol"));
        ImageView image = (ImageView) pageOnScreen(pager).findViewById(R.id.imgCategoryContent);
        // The image is filled in the background, so the test waits for it; showsPhoto is true only
        // for a visible bitmap near 3:2.
        runUntilShown(image);
        assertTrue(showsPhoto(image));

        // A swipe of -1 moves to the next page and 1 to the previous one; 500 ms lets the page
        // settle and the counter update.
        swipe(pager, -1);
        host.run(500);
        assertEquals("2/3", counter.getText().toString());
        swipe(pager, -1);
        host.run(500);
        assertEquals("3/3", counter.getText().toString());
        swipe(pager, 1);
        host.run(500);
        assertEquals("2/3", counter.getText().toString());

        // This swipe returns to the first page, whose vehicle name opens the detail screen.
        swipe(pager, 1);
        host.run(500);
        tapText(pageOnScreen(pager), "Aster");
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        host.run(300);

        // Home from the detail must finish both the detail and the category beneath it, and leave
        // the home-request flag cleared and no last content stored.
        detail.findViewById(R.id.btn_tool_bar_home).performClick();
        runUntil(MainActivity.class);
        host.run(300);
        assertTrue(detail.isFinishing() && category.isFinishing());
        assertFalse(BaseApplication.IS_HOME_REQUESTED);
        assertNull(BaseApplication.GetLastContent());
    }

    @Test
    public void aClosedCategoryScreenIsLetGo() {
        // The static display listener is cleared before the screen is built, so the weak reference
        // below measures only what the closed screen itself leaves behind.
        com.zenneto.ford.fragments.CategoryFragment.animateFirstDisplayListener = null;
        MainActivity main = startApp();
        WeakReference<CategoryActivity> closed = new WeakReference<>(openCategory(main, "Binek Araçlar"));
        closed.get().onBackPressed();
        runUntil(MainActivity.class);
        host.run(300);
        // One System.gc call does not guarantee collection, so the loop retries up to 20 times and
        // steps the host between tries.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            host.step();
        }
        assertNull(closed.get());
    }

    @Test
    public void contentWithNothingToShowAlerts() {
        MainActivity main = startApp();
        tapMenuRow(main, "Ticari Araçlar");
        CategoryActivity empty = runUntil(CategoryActivity.class);
        // This menu entry has no content: the alert comes up, and once it is dismissed the counter
        // stays empty.
        runUntilAlert("Gösterilecek detay bulunamadı.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", ((TextView) empty.findViewById(R.id.txtCategoryCounter)).getText().toString());
        empty.onBackPressed();
        runUntil(MainActivity.class);

        // A detail page without a main detail alerts, and its screen goes back.
        CategoryActivity category = openCategory(main, "Binek Araçlar");
        ViewPager pager = (ViewPager) category.findViewById(R.id.viewPagerCategory);
        // Two swipes reach the third page, whose vehicle has no main detail. Its detail screen
        // alerts and, once dismissed, finishes back to the same category screen instance.
        swipe(pager, -1);
        host.run(500);
        swipe(pager, -1);
        host.run(500);
        tapText(pageOnScreen(pager), "Calder");
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        runUntilAlert("Gösterilecek detay bulunamadı.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(category, runUntil(CategoryActivity.class));
        assertTrue(detail.isFinishing());
    }
}
