/*
 * Swipeable row: the first child is the content and the other children form a menu placed to its
 * right, which is revealed by scrolling the row horizontally. A drag is detected in
 * onInterceptTouchEvent or onTouchEvent, follows the finger within [0, menuWidth], and on release
 * animates fully open or closed. The open row is stored in a static field shared by all instances.
 * A down-press on any other row closes it, and detaching a row clears the field.
 */
package com.tortarel.JustErp.lib.style.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that slides left to uncover a menu. The first child is the content and fills the row; the
 * other children are laid out to its right as the menu. Only one row is open at a time: the open
 * one is kept in getViewCache(), and touching another row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Shared by every SwipeMenuLayout; set by smoothOpen and cleared by smoothClose, quickClose
     * and detachment.
     */
    private static SwipeMenuLayout mViewCache;

    private boolean swipeEnable = true;
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean isDragging;
    /**
     * Distance in pixels a finger must move before a horizontal drag counts.
     */
    private final int touchSlop;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable lets the row take the touch stream even when no child consumes the
        // down-press.
        setClickable(true);
    }

    /**
     * The row whose menu is open, or null.
     */
    public static SwipeMenuLayout getViewCache() {
        return mViewCache;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Only child 0 sets the row height, and it sets the width too when the width is not
            // EXACTLY; if child 0 is GONE the content height stays 0.
            if (i == 0) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                contentHeight = child.getMeasuredHeight();
                if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                    width = child.getMeasuredWidth();
                }
            }
        }
        // Menu children are forced to the content height, so the menu always matches the row.
        int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), heightSpec);
            // The summed menu width is the farthest the row may scroll.
            menuWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(width, contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int top = getPaddingTop();
            if (i == 0) {
                // The content fills the row minus padding, which puts the menu just off the right
                // edge until the row scrolls.
                child.layout(left, top, left + getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), top + child.getMeasuredHeight());
                left = child.getRight();
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mViewCache != null && mViewCache != this) {
            // Runs before any child sees the down-press, so touching another row starts closing
            // the open one.
            mViewCache.smoothClose();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A horizontal move past the slop that is larger than the vertical move takes the
                // gesture from the children, and the parent is asked not to intercept, so a
                // scrolling list does not take over.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Positions here are in view coordinates, so getWidth() - getScrollX() is where
                // the visible menu starts. Example: width 1000 and scroll 200 means a release at x
                // 500 lands on the content and closes the row.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (isDragging) {
                    // Moving the finger left raises the scroll. Example: scroll 50, lastX 300, new
                    // x 280 gives 70, which is then clamped to [0, menuWidth].
                    int scroll = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                }
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // Past the halfway point the row snaps open, otherwise closed. Example with
                    // menuWidth 240: a release at 130 opens and one at 120 closes.
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    // Consuming the release stops a finished drag from also counting as a click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void animateTo(int target) {
        // Cancelling first stops an earlier animation from fighting over scrollX.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    public void smoothOpen() {
        // The row is recorded before the animation starts, so a down-press on another row during
        // the slide already finds it.
        mViewCache = this;
        animateTo(menuWidth);
    }

    public void smoothClose() {
        // Only the recorded row clears the field, so closing an already closed row leaves another
        // open row's entry alone.
        if (mViewCache == this) {
            mViewCache = null;
        }
        animateTo(0);
    }

    /**
     * Closes the menu at once, without the slide.
     */
    public void quickClose() {
        if (animator != null) {
            animator.cancel();
        }
        if (mViewCache == this) {
            mViewCache = null;
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the entry here stops the static field from holding a row that has left the
        // window.
        if (mViewCache == this) {
            quickClose();
        }
        super.onDetachedFromWindow();
    }
}
