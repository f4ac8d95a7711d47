package com.zenneto.ford.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed feedback for buttons without a pressed state of their own.
 */
public class ButtonOnClickEffect {

    private static final float PRESSED_ALPHA = 0.5f;

    /**
     * The view is half transparent while a finger is on it. The touch is not consumed, so the
     * view's click listener still runs.
     */
    public static void ApplyWithAlpha(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }
}
