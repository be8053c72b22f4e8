/*
 * Lets a ViewPager's drag paging be switched off while setCurrentItem still changes pages.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose finger swiping can be turned off; pages can still be set from code.
 */
public class CustomViewPager extends ViewPager {
    private boolean fingerSwipable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFingerSwipable(boolean fingerSwipable) {
        this.fingerSwipable = fingerSwipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while off leaves every touch to the child views instead of starting a
        // drag.
        return fingerSwipable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager also ignores touches that reach it, so no swipe can begin.
        return fingerSwipable && super.onTouchEvent(ev);
    }
}
