package com.zenneto.lib.materialintro.slide;

import android.content.Context;
import android.view.View;

/**
 * One page of the intro: IntroActivity shows the view it makes on its background colour and
 * tints the status bar with the dark one.
 */
public abstract class Slide {

    /**
     * @param context The intro activity.
     * @return A new view showing this slide's content.
     */
    public abstract View createView(Context context);

    /**
     * @return The colour resource of the slide's background, or 0 for none.
     */
    public abstract int getBackground();

    /**
     * @return The colour resource of the status bar while the slide is shown, or 0 for none.
     */
    public abstract int getBackgroundDark();
}
