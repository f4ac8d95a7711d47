package com.zenneto.ford.views;

import android.app.Activity;

/**
 * Plain activity base. Subclasses build their screen in prepareActivity and call it themselves,
 * from onCreate or again later (for example after a retry), so the base never calls it.
 */
public abstract class ExtendedActivity extends Activity {

    protected abstract void prepareActivity();
}
