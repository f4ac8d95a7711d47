/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch handling and
 * interception report false, so the pager neither scrolls nor takes gestures from its children.
 */
package com.zenneto.ford.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWithStates extends ViewPager {

	public ViewPagerWithStates(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts true, so the pager acts as a plain ViewPager until setPagingEnabled(false) is called.
	 */
	private boolean isPagingEnabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean returnValue = false;

		try {
			if (this.isPagingEnabled)
				returnValue = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean returnValue = false;
		// Any exception from the base interception is dropped and the event is reported as not
		// intercepted.
		try {
			if (this.isPagingEnabled)
				returnValue = super.onInterceptTouchEvent(event);
		} catch (Exception e) {
		}

		return returnValue;
	}

	public void setPagingEnabled(boolean enabled) {
		this.isPagingEnabled = enabled;
	}
}
