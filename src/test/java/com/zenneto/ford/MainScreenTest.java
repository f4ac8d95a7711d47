/*
 * Covers the main screen and its privacy confirm on first start. Each of four promoted pages has
 * an explore button that opens a different kind of screen. Images are decoded away from the main
 * thread, saved pages are restored into a fresh process, and a relaunched screen opens the vehicle
 * of its own first page. explore taps the button and waits for the expected screen, back checks
 * the screen's description for a text and returns, and page swipes and then steps the host ten
 * times.
 */
package com.zenneto.ford;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.fragments.MainFragment;
import com.zenneto.ford.utils.FileOperators;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void mainScreenShowsThePromotedVehiclesAndExploreOpensEach() {
        // Refusing the privacy confirm closes the app; accepting it is stored.
        startApp();
        // Refusing the privacy confirm closes the app and stores nothing, so the next launch asks
        // again.
        runUntilAlert("Gizlilik Sözleşmesi").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntilClosed();
        host.launch(SplashActivity.class);
        MainActivity main = runUntil(MainActivity.class);
        assertFalse(new CacheUtils(main).getIsPrivacyPolicyConfirm());
        runUntilAlert("Gizlilik Sözleşmesi").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One step lets the click handler store the acceptance before it is read back.
        host.step();
        assertTrue(new CacheUtils(main).getIsPrivacyPolicyConfirm());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerMain);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPagerMainIndicator).getVisibility());
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.imageViewBg);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // Promoted in order: Aster (detail), Borea (sub-category), Binek Araçlar (category), a web page.
        page(pager, -1);
        back(explore(main, SubCategoryDialog.class), "Hatchback");
        page(pager, -1);
        back(explore(main, CategoryActivity.class), "Binek Araçlar");
        page(pager, -1);
        Activity web = explore(main, WebViewActivity.class);
        assertEquals(server.baseUrl() + "/ProjectPool/Files/media/web/campaign.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        back(web, "Katalog");
        // Three swipes back return from the fourth page to the first.
        for (int page = 3; page > 0; page--)
            page(pager, 1);
        back(explore(main, DetailHolderActivity.class), "Aster");
    }

    @Test
    public void vehicleImagesLoadOffTheMainThreadAndARestoredScreenShowsThem() throws Exception {
        // A concurrent set is used because puts can arrive from several loader threads at once.
        Set<Thread> decoding = ConcurrentHashMap.newKeySet();
        // The private static cache is replaced by reflection with a map that records the thread of
        // each put, and the test takes those threads as the decoding threads.
        Field cache = FileOperators.class.getDeclaredField("BITMAP_CACHE");
        cache.setAccessible(true);
        cache.set(null, new HashMap<String, Bitmap>() {
            @Override
            public Bitmap put(String name, Bitmap bitmap) {
                decoding.add(Thread.currentThread());
                return super.put(name, bitmap);
            }
        });
        MainActivity main = startApp();
        host.run(300);
        assertFalse(decoding.isEmpty());
        // No put may come from the main looper's thread.
        assertFalse("decoded on the main thread", decoding.contains(Looper.getMainLooper().getThread()));

        // The system restores the screen in a new process: the saved pages come back with it.
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(main, saved);
        // Clearing the static list makes the restored screen rely only on the saved Bundle, as a
        // new process would.
        MainFragment.PageFragment.mItemsList = null;
        // setup with the Bundle creates, starts, restores state for and resumes the activity.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        host.run(300);
        assertEquals(4, ((ViewPager) restored.findViewById(R.id.viewPagerMain)).getAdapter().getCount());
    }

    @Test
    public void aNewMainScreenOpensTheVehicleItShows() {
        MainActivity main = startApp();
        runUntilAlert("Gizlilik Sözleşmesi").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The old screen is left on its second page and finished. The new screen's explore must
        // still follow its own first page, not the page the old one showed.
        page(main.findViewById(R.id.viewPagerMain), -1);
        main.finish();
        runUntilClosed();
        host.launch(SplashActivity.class);
        back(explore(runUntil(MainActivity.class), DetailHolderActivity.class), "Aster");
    }

    private Activity explore(MainActivity main, Class<? extends Activity> screen) {
        main.findViewById(R.id.btnMainSelect).performClick();
        return runUntil(screen);
    }

    /** Checks the screen shows the given text, then goes back from it to the main screen. */
    private void back(Activity screen, String text) {
        // host.describe doubles as the failure message, so a miss shows what was on screen.
        assertTrue(host.describe(), host.describe().contains(text));
        screen.onBackPressed();
        runUntil(MainActivity.class);
    }

    /** Swipes the pager by a page: -1 to the next one, 1 to the previous one. */
    private void page(View pager, int direction) {
        swipe(pager, direction);
        // Ten host steps let the page change settle instead of waiting a fixed time.
        for (int i = 0; i < 10; i++)
            host.step();
    }
}
