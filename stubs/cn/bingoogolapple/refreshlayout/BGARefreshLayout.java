/*
 * Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package cn.bingoogolapple.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout around one content view (its child in XML). Pulling the content down past the
 * header's height and letting go starts a refresh (delegate's onBGARefreshLayoutBeginRefreshing,
 * ended by endRefreshing). Pulling up at the end of the content, when the view holder enables
 * loading more, asks the delegate to load more; if it answers true the footer shows until
 * endLoadingMore.
 */
public class BGARefreshLayout extends LinearLayout {

    private static final float DRAG_RATE = 0.5f;

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mContentView;
    private View mHeaderView;
    private View mFooterView;
    private int mHeaderHeight;

    private final int mTouchSlop;
    private float mDownY;
    private boolean mPullingDown;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private ValueAnimator mAnimator;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /** Puts the holder's header above the content (hidden until pulled) and its footer below. */
    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mHeaderView = refreshViewHolder.getRefreshHeaderView();
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = Math.max(1, mHeaderView.getMeasuredHeight());
        LayoutParams headerLp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        headerLp.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, headerLp);
        if (mContentView != null) {
            LayoutParams contentLp = (LayoutParams) mContentView.getLayoutParams();
            if (contentLp.height == LayoutParams.MATCH_PARENT) {
                // the content fills what the header (moved up out of sight) leaves
                contentLp.height = 0;
                contentLp.weight = 1;
            }
        }
        mFooterView = refreshViewHolder.getLoadMoreFooterView();
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void setHeaderOffset(int visible) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = visible - mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
        mRefreshViewHolder.handleScale(visible / (float) mHeaderHeight);
    }

    private int headerOffset() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin + mHeaderHeight;
    }

    private void animateHeaderTo(int visible) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(headerOffset(), visible);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeaderView == null || mContentView == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullingDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && !mContentView.canScrollVertically(-1)) {
                    mPullingDown = true;
                    mDownY += mTouchSlop;
                    return true;
                }
                if (dy < -mTouchSlop && !mContentView.canScrollVertically(1)) {
                    beginLoadingMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPullingDown) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderOffset(Math.max(0, (int) ((ev.getY() - mDownY) * DRAG_RATE)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullingDown = false;
                if (headerOffset() >= mHeaderHeight) {
                    beginRefreshing();
                } else {
                    animateHeaderTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    /** Shows the header and asks the delegate to refresh. */
    private void beginRefreshing() {
        // Unlike the library, where beginRefreshing is public and code can start a refresh itself,
        // this stub keeps it private, so a refresh starts only when a pull-down is released at
        // least one header height down.
        if (mRefreshing || mRefreshViewHolder == null) {
            return;
        }
        mRefreshing = true;
        animateHeaderTo(mHeaderHeight);
        mRefreshViewHolder.changeToRefreshing();
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mRefreshViewHolder.onEndRefreshing();
        animateHeaderTo(0);
    }

    private void beginLoadingMore() {
        if (mLoadingMore || mRefreshing || mDelegate == null || mRefreshViewHolder == null
                || !mRefreshViewHolder.isLoadingMoreEnabled()) {
            return;
        }
        mLoadingMore = true;
        if (mFooterView != null) {
            mFooterView.setVisibility(VISIBLE);
        }
        if (!mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            endLoadingMore();
        }
    }

    public void endLoadingMore() {
        mLoadingMore = false;
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
        }
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Return true when more is being loaded (then call endLoadingMore), false when there is none. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
