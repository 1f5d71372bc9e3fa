/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Wraps one content view (its first child in XML). Pulling the content down past the header's
 * height and letting go refreshes (OnRefreshListener); pulling it up past the footer's height
 * loads more (OnLoadMoreListener, when one is set). The caller ends either with finishRefresh or
 * finishLoadMore. The header and footer are plain text rows.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private enum State { NONE, PULL_DOWN, REFRESHING, PULL_UP, LOADING }

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 250;

    private View mContent;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    private State mState = State.NONE;
    private int mSpinner;
    private ValueAnimator mAnimator;
    private float mDownY;
    private boolean mDragging;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mNoMoreData = false;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = DensityUtil.dp2px(60);
        mFooterHeight = DensityUtil.dp2px(50);
        // Both tips are plain centred TextViews with fixed Chinese text. The library's default
        // header and footer are animated views instead.
        mHeader = newTip(context, "下拉可以刷新");
        mFooter = newTip(context, "上拉加载更多");
    }

    private TextView newTip(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(0xff666666);
        tip.setText(text);
        return tip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mContent == null && getChildCount() > 0) {
            mContent = getChildAt(0);
        }
        addView(mHeader, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addView(mFooter, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && child != mHeader && child != mFooter) {
            mContent = child;
        }
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader || child == mFooter) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child == mHeader ? mHeaderHeight : mFooterHeight, MeasureSpec.EXACTLY));
            } else if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            height = resolveSize(mContent.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader) {
                child.layout(0, -mHeaderHeight, width, 0);
            } else if (child == mFooter) {
                child.layout(0, height, width, height + mFooterHeight);
            } else if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = getPaddingLeft() + lp.leftMargin;
                int top = getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        applySpinner();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(mSpinner);
        }
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        applySpinner();
        if (mState == State.PULL_DOWN) {
            mHeader.setText(spinner >= mHeaderHeight ? "释放立即刷新" : "下拉可以刷新");
        } else if (mState == State.PULL_UP) {
            mFooter.setText(mNoMoreData ? "没有更多数据了" : (-spinner >= mFooterHeight ? "释放立即加载" : "上拉加载更多"));
        }
    }

    private void animateSpinner(int to, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpinner = (Integer) animation.getAnimatedValue();
                applySpinner();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    // ---------------------------------------------------------------- touch

    private boolean isLoadMoreEnabled() {
        return mEnableLoadMore && mLoadMoreListener != null;
    }

    /** Whether the content under (x, y) can still scroll in this direction (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect rect = new Rect();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains((int) x, (int) y)
                        && canScroll(child, direction, x - child.getLeft() + group.getScrollX(), y - child.getTop() + group.getScrollY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    /** Follows a gesture until it becomes a pull (the content cannot scroll that way); true from then on. */
    private boolean trackDrag(MotionEvent ev) {
        if (mContent == null || mState != State.NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    break;
                }
                float dy = ev.getY() - mDownY;
                float x = ev.getX() - mContent.getLeft();
                float y = ev.getY() - mContent.getTop();
                if (dy > mTouchSlop && mEnableRefresh && !canScroll(mContent, -1, x, y)) {
                    mState = State.PULL_DOWN;
                    mDragging = true;
                    mDownY += mTouchSlop;
                } else if (dy < -mTouchSlop && isLoadMoreEnabled() && !canScroll(mContent, 1, x, y)) {
                    mState = State.PULL_UP;
                    mDragging = true;
                    mDownY -= mTouchSlop;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            trackDrag(ev);
            return mContent != null && mState == State.NONE || mDragging;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // The offset is half the finger's travel past the slop-adjusted start, so a 300 px
                // drag gives 150 px, with no upper limit. The library damps the pull and caps it
                // at a multiple of the header height.
                int spinner = (int) ((ev.getY() - mDownY) * DRAG_RATE);
                if (mState == State.PULL_DOWN) {
                    moveSpinner(Math.max(0, spinner));
                } else {
                    moveSpinner(Math.min(0, spinner));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (mState == State.PULL_DOWN && mSpinner >= mHeaderHeight) {
            startRefresh();
        } else if (mState == State.PULL_UP && -mSpinner >= mFooterHeight && !mNoMoreData) {
            mState = State.LOADING;
            mFooter.setText("正在加载...");
            animateSpinner(-mFooterHeight, null);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        } else {
            mState = State.NONE;
            animateSpinner(0, null);
        }
    }

    private void startRefresh() {
        mState = State.REFRESHING;
        mHeader.setText("正在刷新...");
        animateSpinner(mHeaderHeight, null);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    // ---------------------------------------------------------------- RefreshLayout

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Setting a listener also turns load-more on, unless setEnableLoadMore was called. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** Ends the refresh (a new first page: the no-more-data state is cleared). */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        mNoMoreData = false;
        if (mState == State.REFRESHING) {
            mHeader.setText(success ? "刷新完成" : "刷新失败");
            mState = State.NONE;
            // The header slides back as soon as the caller finishes, so "刷新完成" is barely seen. The
            // library first waits for its header's finish animation before collapsing.
            animateSpinner(0, null);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == State.LOADING) {
            mFooter.setText(mNoMoreData ? "没有更多数据了" : (success ? "加载完成" : "加载失败"));
            mState = State.NONE;
            // Load-more ends the same way, collapsing at once with no wait for the footer's finish
            // animation.
            animateSpinner(0, null);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        return finishLoadMore(true);
    }

    /** Starts a refresh as if the user had pulled down; false when one cannot start now. */
    @Override
    public boolean autoRefresh() {
        if (mState != State.NONE || !mEnableRefresh) {
            return false;
        }
        mState = State.REFRESHING;
        // a Handler, not View.post: that waits until the view is attached
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        return true;
    }
}
