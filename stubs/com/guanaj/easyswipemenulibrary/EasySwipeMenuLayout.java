/*
 * Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.guanaj.easyswipemenulibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

// stubs/res has no R package of its own; every own R carries the same ids.
import com.tortarel.JustErp.lib.style.R;

/**
 * A row whose content slides sideways to show a menu: swiping left shows the right menu, swiping
 * right the left menu. The children are named by the attributes contentView, rightMenuView and
 * leftMenuView; without them child 0 is the content, child 1 the right menu and child 2 the left
 * menu. One row is open at a time: getViewCache() returns it (null when none is open).
 */
public class EasySwipeMenuLayout extends ViewGroup {

    private static EasySwipeMenuLayout sViewCache;

    private final int mContentViewId;
    private final int mLeftViewId;
    private final int mRightViewId;
    private boolean mCanLeftSwipe;
    private boolean mCanRightSwipe;

    private View mContentView;
    private View mLeftView;
    private View mRightView;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasySwipeMenuLayout);
        mContentViewId = a.getResourceId(R.styleable.EasySwipeMenuLayout_contentView, View.NO_ID);
        mLeftViewId = a.getResourceId(R.styleable.EasySwipeMenuLayout_leftMenuView, View.NO_ID);
        mRightViewId = a.getResourceId(R.styleable.EasySwipeMenuLayout_rightMenuView, View.NO_ID);
        mCanLeftSwipe = a.getBoolean(R.styleable.EasySwipeMenuLayout_canLeftSwipe, true);
        mCanRightSwipe = a.getBoolean(R.styleable.EasySwipeMenuLayout_canRightSwipe, true);
        a.recycle();
    }

    /** The row whose menu is open, or null. */
    public static EasySwipeMenuLayout getViewCache() {
        return sViewCache;
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        mCanLeftSwipe = canLeftSwipe;
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
        mCanRightSwipe = canRightSwipe;
    }

    /** Closes the menu. */
    public void resetStatus() {
        // This closes only this row, and it clears the open-row cache only when that row is this
        // one. The library's resetStatus closes whichever row getViewCache() holds, no matter
        // which row it is called on.
        smoothScrollTo(0);
        if (sViewCache == this) {
            sViewCache = null;
        }
    }

    // ---------------------------------------------------------------- layout

    private void findChildren() {
        mContentView = null;
        mLeftView = null;
        mRightView = null;
        boolean named = mContentViewId != View.NO_ID || mLeftViewId != View.NO_ID || mRightViewId != View.NO_ID;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (named) {
                int id = child.getId();
                if (id == mContentViewId) {
                    mContentView = child;
                } else if (id == mLeftViewId) {
                    mLeftView = child;
                } else if (id == mRightViewId) {
                    mRightView = child;
                }
            } else if (i == 0) {
                mContentView = child;
            } else if (i == 1) {
                mRightView = child;
            } else if (i == 2) {
                mLeftView = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            measureChildWithMargins(mContentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
            contentHeight = mContentView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = mContentView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (View menu : new View[]{mLeftView, mRightView}) {
            if (menu != null && menu.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
                int widthSpec = lp.width >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                menu.measure(widthSpec, lp.height == LayoutParams.WRAP_CONTENT
                        ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST) : menuHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = getPaddingTop();
        if (mContentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            mContentView.layout(left, top + lp.topMargin, left + mContentView.getMeasuredWidth(),
                    top + lp.topMargin + mContentView.getMeasuredHeight());
        }
        if (mRightView != null) {
            mRightView.layout(width, top, width + mRightView.getMeasuredWidth(), top + mRightView.getMeasuredHeight());
        }
        if (mLeftView != null) {
            mLeftView.layout(-mLeftView.getMeasuredWidth(), top, 0, top + mLeftView.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
    protected void onDetachedFromWindow() {
        if (sViewCache == this) {
            sViewCache = null;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- swipe

    private int maxScroll() {
        return mCanLeftSwipe && mRightView != null && mRightView.getVisibility() != GONE ? mRightView.getMeasuredWidth() : 0;
    }

    private int minScroll() {
        return mCanRightSwipe && mLeftView != null && mLeftView.getVisibility() != GONE ? -mLeftView.getMeasuredWidth() : 0;
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && sViewCache != null && sViewCache != this) {
            // touching another row closes the open one
            sViewCache.resetStatus();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                mDragging = false;
                if (getScrollX() != 0 && isOnContent(ev.getX())) {
                    // a tap on the content of an open row closes it
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (maxScroll() != 0 || minScroll() != 0)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isOnContent(float x) {
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX <= getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int x = (int) (mDownScroll - dx);
                    scrollTo(Math.max(minScroll(), Math.min(maxScroll(), x)), 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    resetStatus();
                } else {
                    settle();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    /** After a drag: opens the menu when pulled out by a third of its width, else closes. */
    private void settle() {
        int x = getScrollX();
        if (x > 0 && x > maxScroll() / 3) {
            smoothScrollTo(maxScroll());
            sViewCache = this;
        } else if (x < 0 && -x > -minScroll() / 3) {
            smoothScrollTo(minScroll());
            sViewCache = this;
        } else {
            resetStatus();
        }
    }
}
