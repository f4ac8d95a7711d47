/*
 * Stand-in for the support library's ActionBarDrawerToggle, written from this project's callers:
 * it puts a menu icon as the toolbar's navigation button, and a tap on that button opens the
 * start drawer of the DrawerLayout, or closes it when open. As the DrawerLayout's listener it keeps
 * the button's description (the two string ids, when given) in step with the drawer.
 */
package android.support.v7.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private final MenuIcon mIcon;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        // A fixed white three-bar icon; the library's toggle draws an arrow that turns as the
        // drawer slides.
        mIcon = new MenuIcon(activity.getResources().getDisplayMetrics().density);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the library, which honours the drawer's lock mode, this opens or closes
                // the drawer regardless of it.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    /** Shows the navigation button for the drawer's current state. */
    public void syncState() {
        mToolbar.setNavigationIcon(mIcon);
        updateDescription(mDrawerLayout.isDrawerOpen(Gravity.START));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateDescription(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateDescription(false);
    }

    /** The button describes what a tap does: close when open, open when closed. */
    private void updateDescription(boolean open) {
        final int res = open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes;
        if (res != 0) {
            mToolbar.setNavigationContentDescription(mActivity.getString(res));
        }
    }

    /** Three horizontal bars, 24dp square. */
    private static class MenuIcon extends Drawable {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;

        MenuIcon(float density) {
            mDensity = density;
            mPaint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            final float left = getBounds().left + 3 * mDensity;
            final float right = getBounds().right - 3 * mDensity;
            final float top = getBounds().top;
            for (int i = 0; i < 3; i++) {
                final float y = top + (6 + 5 * i) * mDensity;
                canvas.drawRect(left, y, right, y + 2 * mDensity, mPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (24 * mDensity);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (24 * mDensity);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
