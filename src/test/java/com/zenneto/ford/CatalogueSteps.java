package com.zenneto.ford;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import static org.junit.Assert.assertNotNull;

/**
 * What a user does on the catalogue's screens (category pages, details, the gallery): taps on the
 * views showing a text, swipes, double taps; and what an image view shows.
 */
public abstract class CatalogueSteps extends AppTest {

    /** The first visible text view under root showing exactly that text. */
    protected static TextView findText(View root, String text) {
        // Hidden or gone subtrees are skipped whole, so a text on a page that isn't shown is never
        // matched.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        // The match is on the whole text; a view showing more or less than it doesn't count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first in child order, so the first match in layout order
                // wins.
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the text, as a user's tap reaches the clickable view that holds it. */
    protected static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        // A tap lands on the nearest clickable ancestor, so the text must sit inside some
        // clickable view.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
    }

    /** Opens the side menu with the toolbar's menu button and taps the row showing that text. */
    protected static void tapMenuRow(Activity screen, String text) {
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.tool_bar);
        // Every image button in the toolbar other than home is clicked, which includes the one
        // opening the side menu.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).getId() != R.id.btn_tool_bar_home)
                toolbar.getChildAt(i).performClick();
        tapText(screen.findViewById(R.id.drawer_frame), text);
    }

    /** Opens a category from the side menu and lets its pages load. */
    protected CategoryActivity openCategory(MainActivity main, String text) {
        tapMenuRow(main, text);
        CategoryActivity category = runUntil(CategoryActivity.class);
        host.run(300);
        return category;
    }

    /**
     * Two 50 ms taps at the view's centre, 150 ms apart, well within the platform's double-tap
     * timeout.
     */
    protected static void doubleTap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down + 150, down + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down + 150, down + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Whether the view shows one of the stand-in's photos (3:2), not a 48 px placeholder icon. */
    protected static boolean showsPhoto(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable))
            return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A 3:2 bitmap gives width × 2 = height × 3, so 600 × 400 gives 0. The 3 px allow for
        // rounding. A square 48 × 48 icon gives |96 − 144| = 48 and is rejected.
        return view.getVisibility() == View.VISIBLE && Math.abs(bitmap.getWidth() * 2 - bitmap.getHeight() * 3) <= 3;
    }

    /** Runs the host until the photo is shown (the image loader works in the background). */
    protected void runUntilShown(ImageView view) {
        // The wait stops after 100 steps without failing; callers assert the photo themselves.
        for (int i = 0; i < 100 && !showsPhoto(view); i++)
            host.step();
    }

    /** Opens the first vehicle's multimedia tab from the main screen. */
    protected View openMultimediaTab() {
        DetailHolderActivity detail = openAster();
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        // Swiping by -1 goes to the next page, and the multimedia tab is the second one.
        swipe(tabs, -1);
        host.run(500);
        return pageOnScreen(tabs);
    }

    /** The grid under the given group title. */
    protected static GridView grid(View tab, String title) {
        // Title and grid must share a parent. A title that isn't shown fails here with a
        // NullPointerException.
        return (GridView) ((View) findText(tab, title).getParent()).findViewById(R.id.gridPhotosVideos);
    }
}
