/*
 * Shows a category screen: a CategoryFragment in the content area and a DrawerFragment in a side
 * drawer under a toolbar with a home button. Navigation reads the top of the BaseApplication stack
 * when SubCategoryDialog returns, and its "Type" picks the next screen. The home button sets
 * IS_HOME_REQUESTED and finishes. onResume then finishes each stacked CategoryActivity as it comes
 * back to the front. prepareActivity runs from onCreate and creates drawerToggle, which
 * onPostCreate then needs in order to sync.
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
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.ExtendedToolBarActivity;

public class CategoryActivity extends ExtendedToolBarActivity {
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_container);
        prepareActivity();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is set in prepareActivity during onCreate, so it is non-null here.
        drawerToggle.syncState();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        // Fallback of 56 dp for when the theme does not resolve actionBarSize.
        int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // A size resolved from the theme replaces the 56 dp fallback.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // The drawer is as wide as the screen minus the action bar height. For example, a 1080 px
        // screen with a 168 px bar (56 dp at 3x density) gives a 912 px drawer.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((screenWidth - actionBarHeight), DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        findViewById(R.id.drawer_frame).setLayoutParams(params);

        // setElevation exists only from API 21 on; the value is in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.tool_bar).setElevation(15);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is not reset here, so every CategoryActivity that resumes while it is set also
        // finishes.
        if (BaseApplication.IS_HOME_REQUESTED)
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from SubCategoryDialog are handled; any other type value leads to no
        // navigation.
        if (requestCode == SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE && resultCode == RESULT_OK) {
            if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Category)) {
                Intent intent = new Intent(this, CategoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
            } else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.SubCategory)) {
                // The sub-category case reopens the dialog for the top item and again asks for a
                // result, so its next choice comes back through this method.
                CategoryFragment.SELECTED_ITEM = BaseApplication.GetLastContent();
                Intent intent = new Intent(this, SubCategoryDialog.class);
                startActivityForResult(intent, SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
            } else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Detail)) {
                Intent intent = new Intent(this, DetailHolderActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly so that the fade-out transition plays.
        finish();
        overridePendingTransition(R.anim.anim_fade, R.anim.anim_fadeout);
    }

    @Override
    protected void prepareActivity() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.findViewById(R.id.btn_tool_bar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finishing so that activities below this one also close
                // when they resume.
                BaseApplication.IS_HOME_REQUESTED = true;
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);

        // Passing 0 gives no open/close description strings; the overridden callbacks only call
        // super.
        drawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, 0, 0) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerListener(drawerToggle);

        Fragment mContent = new CategoryFragment();
        Fragment mDrawer = new DrawerFragment();
        // Content and drawer fragments are committed in two separate transactions.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_frame, mDrawer).commit();
    }
}
