/*
 * Stand-in for the support library's ViewPager (the newer API with addOnPageChangeListener and
 * PageTransformer), written from this project's callers (the app and the ViewPagerIndicator
 * sources). It takes the name of the older ViewPager class in support-v4 r7: this compiled class
 * comes first on the classpath, so it replaces that one, and it drives r7's PagerAdapter through
 * its ViewGroup methods.
 *
 * Pages are laid out side by side, one page width apart, and the pager scrolls to show the current
 * one. The current page and its neighbours are kept as children; the others are destroyed.
 */
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Fixed here, where ViewPager's settle time depends on distance and fling speed, up to 600 ms.
     */
    private static final int SETTLE_DURATION = 250; // ms
    private static final int MIN_FLING_VELOCITY = 400; // dp per second
    private static final int MIN_FLING_DISTANCE = 25; // dp

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {

        /**
         * position is the page's place relative to the shown page: 0 shown, -1 one page to the
         * left, 1 one page to the right.
         */
        void transformPage(View page, float position);
    }

    /** A page object the adapter made, with its position. */
    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private final ArrayList<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();
    private OnPageChangeListener mOnPageChangeListener;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private PageTransformer mPageTransformer;
    private boolean mReverseDrawingOrder;
    private int mScrollState = SCROLL_STATE_IDLE;

    // True until the first layout after attaching: page changes before it jump instead of scroll.
    private boolean mFirstLayout = true;
    // True while measuring: pages the adapter adds then join without another layout request.
    private boolean mInLayout;
    private ValueAnimator mSettleAnimator;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final int mFlingDistance;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    private boolean mFakeDragging;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        mFlingDistance = (int) (MIN_FLING_DISTANCE * density);
    }

    /**
     * Destroys the pages of the previous adapter and starts again at page 0. Pages are made once the
     * pager is attached and measured (the fragment adapter looks the pager up by its id).
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            cancelSettle();
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            if (mFirstLayout) {
                requestLayout();
            } else {
                populate();
            }
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Scrolls smoothly to the item once laid out; before the first layout it jumps there. */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    /** Listeners added here are all told, besides the one set with setOnPageChangeListener. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    /** Replaces the single listener the indicators use (null clears it). */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * The transformer is applied to every page each time the pages scroll; pages are drawn in page
     * order, or in reverse when reverseDrawingOrder is true.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mReverseDrawingOrder = reverseDrawingOrder;
        mPageTransformer = transformer;
        transformPages();
        invalidate();
    }

    public boolean isFakeDragging() {
        return mFakeDragging;
    }

    /** Starts a drag driven by fakeDragBy; false while the user is dragging the pages. */
    public boolean beginFakeDrag() {
        if (mIsBeingDragged) {
            return false;
        }
        cancelSettle();
        mFakeDragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        return true;
    }

    /** Moves the pages by xOffset pixels, as if a finger dragged them that far. */
    public void fakeDragBy(float xOffset) {
        // There is no check for a fake drag in progress, where ViewPager throws
        // IllegalStateException.
        performDrag(-xOffset);
    }

    /** Ends the fake drag and settles on the nearest page. */
    public void endFakeDrag() {
        mFakeDragging = false;
        // Passing zeros means a fake drag never flings, where ViewPager measures its velocity and
        // distance.
        settleAfterDrag(0, 0);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem && !always) {
            return;
        }
        final boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (changed) {
            for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
                mOnPageChangeListeners.get(i).onPageSelected(item);
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
        }
        final int destX = item * getPageWidth();
        if (smoothScroll && getPageWidth() > 0 && getScrollX() != destX) {
            smoothScrollTo(destX);
        } else {
            cancelSettle();
            scrollTo(destX, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void smoothScrollTo(int destX) {
        cancelSettle();
        setScrollState(SCROLL_STATE_SETTLING);
        final ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), destX);
        animator.setDuration(SETTLE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled scroll has already been replaced, so only the current one ends it.
                if (animation == mSettleAnimator) {
                    mSettleAnimator = null;
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        mSettleAnimator = animator;
        animator.start();
    }

    private void cancelSettle() {
        if (mSettleAnimator != null) {
            final ValueAnimator animator = mSettleAnimator;
            mSettleAnimator = null;
            animator.cancel();
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
            mOnPageChangeListeners.get(i).onPageScrollStateChanged(state);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Makes the current page and its neighbours through the adapter and destroys the others. Waits
     * until the pager is attached, since the fragment adapter finds the pager by its id.
     */
    private void populate() {
        if (mAdapter == null || mAdapter.getCount() <= 0 || getWindowToken() == null) {
            return;
        }
        final int first = Math.max(0, mCurItem - 1);
        final int last = Math.min(mAdapter.getCount() - 1, mCurItem + 1);

        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
            final ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        ItemInfo current = null;
        for (int position = first; position <= last; position++) {
            ItemInfo found = null;
            for (ItemInfo ii : mItems) {
                if (ii.position == position) {
                    found = ii;
                }
            }
            if (found == null) {
                found = new ItemInfo(mAdapter.instantiateItem(this, position), position);
                mItems.add(found);
            }
            if (position == mCurItem) {
                current = found;
            }
        }
        mAdapter.setPrimaryItem(this, mCurItem, current.object);
        mAdapter.finishUpdate(this);
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSettle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        mInLayout = true;
        populate();
        mInLayout = false;

        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l - getPaddingLeft() - getPaddingRight();
        final int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final ItemInfo ii = infoForChild(child);
            if (ii != null && child.getVisibility() != GONE) {
                final int left = getPaddingLeft() + ii.position * width;
                child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
            }
        }
        // Keeps the current page in view after a size change, unless the pages are moving.
        if (mSettleAnimator == null && !mIsBeingDragged && !mFakeDragging && getScrollX() != mCurItem * width) {
            scrollTo(mCurItem * width, 0);
        }
        mFirstLayout = false;
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        final int width = getPageWidth();
        if (width <= 0) {
            return;
        }
        final int position = l / width;
        final int offsetPixels = l - position * width;
        final float offset = (float) offsetPixels / width;
        for (int i = 0; i < mOnPageChangeListeners.size(); i++) {
            mOnPageChangeListeners.get(i).onPageScrolled(position, offset, offsetPixels);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        transformPages();
    }

    private void transformPages() {
        final int width = getPageWidth();
        if (mPageTransformer == null || mAdapter == null || width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final ItemInfo ii = infoForChild(child);
            if (ii != null) {
                mPageTransformer.transformPage(child, ii.position - (float) getScrollX() / width);
            }
        }
    }

    /** Draws the pages in page order (reversed when asked), whatever order they were added in. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        final int wanted = mReverseDrawingOrder ? childCount - 1 - i : i;
        for (int j = 0; j < childCount; j++) {
            final int key = pageOrderKey(getChildAt(j));
            int rank = 0;
            for (int k = 0; k < childCount; k++) {
                final int other = pageOrderKey(getChildAt(k));
                if (other < key || (other == key && k < j)) {
                    rank++;
                }
            }
            if (rank == wanted) {
                return j;
            }
        }
        return i;
    }

    private int pageOrderKey(View child) {
        final ItemInfo ii = mAdapter == null ? null : infoForChild(child);
        return ii == null ? -1 : ii.position;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = mLastMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            // A finger on pages still settling catches them.
            if (mSettleAnimator != null) {
                cancelSettle();
                startDrag();
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            // Unlike ViewPager, a child that can scroll horizontally does not keep the drag.
            checkStartDrag(ev);
        }
        trackVelocity(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        trackVelocity(ev);
        // Only the first pointer is followed, where ViewPager switches to another finger when one
        // lifts.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = mLastMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                if (mSettleAnimator != null) {
                    cancelSettle();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    final float x = ev.getX();
                    performDrag(mLastMotionX - x);
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    settleAfterDrag((int) mVelocityTracker.getXVelocity(), (int) (ev.getX() - mInitialMotionX));
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    setCurrentItemInternal(mCurItem, true, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /** A horizontal move past the touch slop starts a drag. */
    private void checkStartDrag(MotionEvent ev) {
        final float dx = Math.abs(ev.getX() - mInitialMotionX);
        final float dy = Math.abs(ev.getY() - mInitialMotionY);
        // ViewPager needs dx to be more than twice dy, and gives up the gesture once dy passes the
        // slop.
        if (dx > mTouchSlop && dx > dy) {
            mLastMotionX = ev.getX();
            startDrag();
        }
    }

    private void startDrag() {
        mIsBeingDragged = true;
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Scrolls by deltaX, no further than the neighbouring pages (the ones that exist). */
    private void performDrag(float deltaX) {
        final int width = getPageWidth();
        if (mAdapter == null || width <= 0) {
            return;
        }
        final int minX = Math.max(0, mCurItem - 1) * width;
        final int maxX = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * width;
        // Stops at the bounds with no edge glow, unlike ViewPager.
        final float x = Math.max(minX, Math.min(maxX, getScrollX() + deltaX));
        scrollTo((int) x, 0);
    }

    /**
     * After a drag: a fling (fast and far enough) goes on in its direction, otherwise the page
     * showing the most wins.
     */
    private void settleAfterDrag(int velocity, int totalDelta) {
        final int width = getPageWidth();
        if (width <= 0) {
            setCurrentItemInternal(mCurItem, false, true);
            return;
        }
        final int page = getScrollX() / width;
        final float offset = (float) (getScrollX() - page * width) / width;
        final int target;
        if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinFlingVelocity) {
            target = velocity > 0 ? page : page + 1;
        } else {
            // Changes page once half of the new page shows, where ViewPager waits until 60% of it
            // shows.
            target = Math.round(page + offset);
        }
        // A drag reaches no further than the neighbouring pages.
        setCurrentItemInternal(Math.max(mCurItem - 1, Math.min(mCurItem + 1, target)), true, true);
    }
}
