package com.zenneto.ford.views;

import android.support.v7.app.AppCompatActivity;

/**
 * Base for the screens with a toolbar (set with setSupportActionBar in prepareActivity).
 * Subclasses call prepareActivity themselves, so the base never calls it.
 */
public abstract class ExtendedToolBarActivity extends AppCompatActivity {

    protected abstract void prepareActivity();
}
