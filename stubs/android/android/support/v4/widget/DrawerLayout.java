/*
 * Stand-in for the support library's DrawerLayout, written from this project's callers: the first
 * child is the content, a child whose layout gravity is start/left or end/right is a drawer shown
 * on that edge over the content. Drawers start closed (invisible); opening shows one, closing
 * hides it, and a touch on the content beside an open drawer closes it. The drawer listener is
 * told of each open and close.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {

    /**
     * Lacks onDrawerSlide and onDrawerStateChanged, which DrawerLayout's listener also has.
     */
    public interface DrawerListener {

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    /** Layout parameters whose gravity puts a drawer on its edge. */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final ArrayList<View> mOpenDrawers = new ArrayList<View>();
    private DrawerListener mListener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void openDrawer(int gravity) {
        final View drawer = findDrawer(gravity);
        // A gravity with no drawer is ignored here, where DrawerLayout throws
        // IllegalArgumentException.
        if (drawer != null && !mOpenDrawers.contains(drawer)) {
            mOpenDrawers.add(drawer);
            // Shown at once, with no slide or scrim as in DrawerLayout.
            drawer.setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        final View drawer = findDrawer(gravity);
        // Also ignored when there is no drawer, where DrawerLayout throws.
        if (drawer != null) {
            closeDrawerView(drawer);
        }
    }

    public void closeDrawers() {
        for (View drawer : new ArrayList<View>(mOpenDrawers)) {
            closeDrawerView(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        final View drawer = findDrawer(gravity);
        return drawer != null && mOpenDrawers.contains(drawer);
    }

    private void closeDrawerView(View drawer) {
        if (mOpenDrawers.remove(drawer)) {
            drawer.setVisibility(INVISIBLE);
            if (mListener != null) {
                mListener.onDrawerClosed(drawer);
            }
        }
    }

    /** The horizontal edge a child sits on as a drawer (LEFT or RIGHT), 0 for content. */
    private int drawerEdge(View child) {
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        final int gravity = ((FrameLayout.LayoutParams) params).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer(int gravity) {
        final int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawer(child) && drawerEdge(child) == edge) {
                return child;
            }
        }
        return null;
    }

    private boolean isDrawer(View child) {
        final int edge = drawerEdge(child);
        return edge == Gravity.LEFT || edge == Gravity.RIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A drawer shows only while open, whenever its gravity was given.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (isDrawer(child)) {
                final int visibility = mOpenDrawers.contains(child) ? VISIBLE : INVISIBLE;
                if (child.getVisibility() != visibility) {
                    child.setVisibility(visibility);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** While a drawer is open, a touch beside it is taken here and closes the drawers. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !mOpenDrawers.isEmpty()) {
            for (View drawer : mOpenDrawers) {
                if (ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight()) {
                    return false;
                }
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOpenDrawers.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeDrawers();
        }
        return true;
    }
}
