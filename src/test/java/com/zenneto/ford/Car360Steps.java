package com.zenneto.ford;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenneto.ford.enums.Constants;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's way to the Aster car (PageID 20 in stubs/data) and its 360 package, shared by the
 * 360 tests: the main screen's explore button opens the first promoted vehicle, the Aster.
 */
public abstract class Car360Steps extends AppTest {

    /** Downloads the package from the main look, says yes to "view now?" and waits for the frames. */
    protected Detail360ViewActivity openTurntable() {
        DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        // Each alert is matched by part of its message, as the app words it.
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        answer("Görüntülemek ister misiniz?", AlertDialog.BUTTON_POSITIVE);
        return loadedTurntable();
    }

    /** Downloads the package from the main look, says no to "view now?" and returns the main look. */
    protected DetailHolderActivity downloadTurntable() {
        DetailHolderActivity detail = openAster();
        detail.findViewById(R.id.txtDetail360Big).performClick();
        answer("indirilsin mi?", AlertDialog.BUTTON_POSITIVE);
        answer("Görüntülemek ister misiniz?", AlertDialog.BUTTON_NEGATIVE);
        return detail;
    }

    protected Detail360ViewActivity loadedTurntable() {
        Detail360ViewActivity turntable = runUntil(Detail360ViewActivity.class);
        waitForFrames(turntable);
        assertTrue("hotspots placed", turntable.findViewById(9000) != null);
        return turntable;
    }

    /**
     * Waits while the turntable loads (its progress bar shows). Its size task waits for a draw
     * pass after it has registered; on a phone the window's first frame comes a vsync after the
     * launch, while the host draws it at once, maybe before that, so the wait asks for a frame
     * each step as the phone's later frames would come. The host draws no surface, so an
     * invalidate after the first is dropped; a layout request starts a pass each time.
     */
    protected void waitForFrames(Detail360ViewActivity turntable) {
        View progressBar = turntable.findViewById(R.id.progressBar);
        // The lambda reads the bar's visibility afresh on each step.
        stepWithFramesUntil(turntable, () -> progressBar.getVisibility() != View.VISIBLE);
    }

    /** Steps, asking for a frame each time as in {@link #waitForFrames}, until the condition holds. */
    protected void stepWithFramesUntil(Detail360ViewActivity turntable, BooleanSupplier condition) {
        // At most 1000 steps. It returns without failing if the condition never holds, leaving the
        // check to the caller.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            turntable.getWindow().getDecorView().requestLayout();
            host.step();
        }
    }

    /** Steps until an alert whose message contains the text shows, and taps the given button. */
    protected AlertDialog answer(String text, int button) {
        AlertDialog dialog = alertSaying(text);
        dialog.getButton(button).performClick();
        // One step lets what the click started run before the next alert is looked for.
        host.step();
        return dialog;
    }

    protected AlertDialog alertSaying(String text) {
        // At most 300 steps, then it fails with the screen described.
        for (int i = 0; i < 300; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && message(dialog).contains(text))
                return dialog;
            host.step();
        }
        throw new AssertionError("no alert saying " + text + "; on " + host.describe());
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Runs the main looper's tasks one by one until the condition holds, so a state that lasts
     * only between two tasks (a download under way) can be seen and acted on.
     */
    protected void runTasksUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // One task at a time, so the condition is checked between every two tasks.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached; on " + host.describe());
            // An idle looper waits briefly for work posted from other threads instead of spinning.
            if (looper.isIdle())
                SystemClock.sleep(5);
            else
                looper.runOneTask();
        }
    }

    protected static boolean showing(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        // The text must match exactly, not just be contained.
        return view.getVisibility() == View.VISIBLE && text.equals(String.valueOf(view.getText()));
    }

    /** A horizontal drag over the view, in moves of the given size (negative: to the left). */
    protected static void drag(View view, float step, int moves) {
        long time = SystemClock.uptimeMillis();
        // From the centre: width 400, step -40 and 5 moves go to 160, 120, 80, 40 and 0, 30 ms
        // apart, and lift at 0 30 ms later.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moves; i++) {
            x += step;
            time += 30;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The car's unzipped package folder on the device. */
    protected static File carFolder() {
        // The folder name carries the Aster's PageID 20.
        return new File(Environment.getExternalStorageDirectory(), Constants.FilePaths.CarsPath + "/CarData_20");
    }

    /** Whether the image view shows the picture in the data's 360 package at the given path. */
    protected static boolean shows(ImageView view, String packagePath) {
        return shows(view, packagePath, 1);
    }

    /** Whether the turntable shows the given frame (read at the app's sample size). */
    protected static boolean showsFrame(ImageView view, int frame) {
        // %02d pads the frame, so 3 reads sq_03.png and 12 reads sq_12.png. The same sample size
        // as the app's keeps the pixel sizes equal.
        return shows(view, String.format("TurntableImages/sq_%02d.png", frame), DetailHolderActivity.BITMAP_SAMPLE_SIZE_FOR_HEAP);
    }

    private static boolean shows(ImageView view, String packagePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Read from the test data; a missing file decodes to null, and sameAs(null) is false.
        Bitmap expected = BitmapFactory.decodeFile(new File("stubs/data/cars/20", packagePath).getPath(), options);
        // Only a bitmap drawable with the same size, config and pixels matches.
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }
}
