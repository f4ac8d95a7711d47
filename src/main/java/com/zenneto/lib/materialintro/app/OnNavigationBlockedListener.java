/*
 * Callback receiving the slide position and direction of a refused navigation; the Direction
 * annotation limits direction to -1, backward, or 1, forward.
 */
package com.zenneto.lib.materialintro.app;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnNavigationBlockedListener {
    @IntDef(value = {DIRECTION_BACKWARD, DIRECTION_FORWARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    public static final int DIRECTION_BACKWARD = -1;
    public static final int DIRECTION_FORWARD = 1;

    void onNavigationBlocked(int position, @Direction int direction);
}
