/*
 * ViewPager whose user swiping depends on the canSwipe flag, which starts false; the pages still
 * change through setCurrentItem.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that cannot be swiped unless setCanSwipe(true); otherwise pages change only through
 * setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean canSwipe;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit means ViewPager never sees the event when swiping is off.
        return canSwipe && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets the page's child views receive touches normally while swiping is
        // off.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }
}
