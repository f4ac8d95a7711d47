/*
 * Shows a WebViewFragment in the main frame and a DrawerFragment in a side drawer, opened by a
 * toggle on the toolbar. The home button sets BaseApplication.IS_HOME_REQUESTED and leaves; any
 * instance of this activity that resumes while the flag is set also finishes, so the stack
 * unwinds. A page chosen in SubCategoryDialog comes back through onActivityResult and opens the
 * matching screen.
 */
package com.zenneto.ford;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.fragments.CategoryFragment;
import com.zenneto.ford.fragments.DrawerFragment;
import com.zenneto.ford.fragments.WebViewFragment;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.ExtendedToolBarActivity;

public class WebViewActivity extends ExtendedToolBarActivity {

    /**
     * Created in onCreate and synced in onPostCreate, so onPostCreate depends on onCreate having
     * set it.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);

        View backIcon = toolbar.findViewById(R.id.btn_tool_bar_home);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sets the flag before leaving, so each activity checking it in onResume can
                // finish as it comes to the front.
                BaseApplication.IS_HOME_REQUESTED = true;
                onBackPressed();

            }
        });

        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(15);

        // Both zeros are the string resource ids for the open and close accessibility
        // descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.drawer_layout),
                toolbar, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerListener(drawerToggle);
        prepareActivity();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after any restored state is applied makes the toolbar icon match whether the
        // drawer is open.
        drawerToggle.syncState();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

        // Drawer spans the screen width minus one action bar height
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Falls back to 56dp when the theme has no actionBarSize. On a 1080-pixel screen with a
        // 168-pixel bar the drawer is 912 pixels wide.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        else
            actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());

        // These params replace whatever the layout gave drawer_frame, and gravity START sets which
        // edge the drawer slides in from.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width - actionBarHeight,
                DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        findViewById(R.id.drawer_frame).setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            findViewById(R.id.tool_bar).setElevation(15);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so an instance returning to the front after a home request
        // closes at once.
        if (BaseApplication.IS_HOME_REQUESTED) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a choice (RESULT_OK), the page last stored in BaseApplication decides where to go,
        // and an unknown type does nothing.
        if (requestCode == SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE && resultCode == RESULT_OK) {
            if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Category)) {
                startActivity(new Intent(this, CategoryActivity.class));
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
            } else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.SubCategory)) {
                // The chosen page becomes the new SELECTED_ITEM, and the same request code brings
                // the next choice back here, so nested sub-categories can be opened one after
                // another.
                CategoryFragment.SELECTED_ITEM = BaseApplication.GetLastContent();
                startActivityForResult(new Intent(this, SubCategoryDialog.class), SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
            } else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Detail)) {
                startActivity(new Intent(this, DetailHolderActivity.class));
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The transition has to be set right after finish() for the fade-out animation to replace
        // the default exit.
        finish();
        overridePendingTransition(R.anim.anim_fade, R.anim.anim_fadeout);
    }

    @Override
    protected void prepareActivity() {
        Fragment mContent = new WebViewFragment();
        Fragment mDrawer = new DrawerFragment();
        // Runs on each onCreate, including after recreation, so new fragments replace any that
        // were restored into these frames.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_frame, mDrawer).commit();
    }
}
