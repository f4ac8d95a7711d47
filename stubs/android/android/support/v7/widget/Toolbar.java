/*
 * Stand-in for the support library's v7 Toolbar, written from this project's callers: the
 * framework Toolbar does the work, so this is that class under the support name (layouts name it,
 * AppCompatActivity.setSupportActionBar and ActionBarDrawerToggle take it).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Only the inflation constructor; the library's Toolbar can also be made from a context alone.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
