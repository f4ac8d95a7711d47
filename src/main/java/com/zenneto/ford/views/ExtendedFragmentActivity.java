package com.zenneto.ford.views;

import android.support.v4.app.FragmentActivity;

/**
 * Base for the screens that hold support fragments. Subclasses call prepareActivity themselves,
 * so the base never calls it.
 */
public abstract class ExtendedFragmentActivity extends FragmentActivity {

    protected abstract void prepareActivity();
}
