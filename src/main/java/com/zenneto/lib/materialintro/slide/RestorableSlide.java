package com.zenneto.lib.materialintro.slide;

import android.support.v4.app.Fragment;

/**
 * A slide that can be rebound to its fragment after the fragment is recreated.
 */
public abstract class RestorableSlide extends Slide {

    /**
     * This method is required to ensure that the slide keeps a reference to the fragment lost during save
     * and restore.
     *
     * @param fragment A fragment representing this slide.
     */
    public abstract void setFragment(Fragment fragment);
}
