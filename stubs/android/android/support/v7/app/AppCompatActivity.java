/*
 * Stand-in for the support library's AppCompatActivity, written from this project's callers: a
 * support-v4 FragmentActivity (the screens use its fragment manager) whose support action bar is
 * the framework's toolbar action bar. The theme must have no window action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        // Sets the framework action bar, not the library's support wrapper.
        setActionBar(toolbar);
    }
}
