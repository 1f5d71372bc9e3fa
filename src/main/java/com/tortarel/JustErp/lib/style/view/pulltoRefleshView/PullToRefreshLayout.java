/*
 * Hosts one scrollable content view between a header and a footer text view, and shifts all three
 * by pullY, so a drag at the top reveals the header and a drag at the bottom reveals the footer.
 * dispatchTouchEvent turns vertical drags into pullY at half the finger distance and moves state
 * from INIT to PULLING. On release it either settles at plus or minus refreshDist and calls the
 * listener, or animates back to 0. The view then stays in REFRESHING or LOADING until
 * refreshFinish or loadmoreFinish waits 300 ms and animates back. Touch handling, layout and the
 * animator all read and write state and pullY.
 */
package com.tortarel.JustErp.lib.style.view.pulltoRefleshView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one scrollable child (the first child). Pulling down at the top past the header height
 * starts a refresh, pulling up at the bottom starts a load-more; the listener is called and the
 * header or footer stays until refreshFinish / loadmoreFinish is called with SUCCEED or FAIL.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * STATE_DONE covers the return animation; its end callback sets STATE_INIT, and drags are
     * ignored until then.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_DONE = 4;

    private View contentView;
    private TextView headView;
    private TextView footView;
    private int state = STATE_INIT;
    /**
     * Content offset in pixels: positive shows the header, negative shows the footer, and 0 is at
     * rest.
     */
    private float pullY = 0;
    private float lastY;
    private boolean canLoadMore = true;
    private final float refreshDist;
    private OnRefreshListener mListener;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Serves both as the trigger distance and as the header and footer height, e.g. 60 dp at
        // density 2 is 120 px.
        refreshDist = 60 * getResources().getDisplayMetrics().density;
        headView = makeTipView(context);
        footView = makeTipView(context);
    }

    private TextView makeTipView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is read before header and footer are added, so it is the first child from
        // the layout XML and they land after it.
        contentView = getChildAt(0);
        addView(headView);
        addView(footView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Header and footer are exactly refreshDist tall, so each is fully shown while held at
        // refreshDist during a refresh or load.
        int tipSpec = MeasureSpec.makeMeasureSpec((int) refreshDist, MeasureSpec.EXACTLY);
        headView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), tipSpec);
        footView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), tipSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header sits just above the content and the footer just below it, all shifted by
        // pullY; with pullY 50 and a 120 px header, the header spans -70 to 50 and the content
        // starts at 50.
        int offset = (int) pullY;
        int width = r - l;
        int height = b - t;
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        if (contentView != null) {
            contentView.layout(0, offset, width, offset + height);
        }
        footView.layout(0, offset + height, width, offset + height + footView.getMeasuredHeight());
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) is false when the content is already at its top.
        return contentView != null && !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return canLoadMore && contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Cancelling also runs the animator's end callback, so an interrupted return sets
                // STATE_INIT and the new drag continues from the current pullY; a held refresh or
                // load is left in place.
                if (animator != null && state != STATE_REFRESHING && state != STATE_LOADING) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving gives drag resistance: a 40 px finger move pulls 20 px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (state == STATE_INIT || state == STATE_PULLING) {
                    // Once pulled, moves only adjust pullY and clamp it at 0, so one drag cannot
                    // pass from header to footer; a fresh pull starts only where the content
                    // cannot scroll further that way.
                    if ((pullY > 0 || (pullY == 0 && dy > 0 && canPullDown()))) {
                        pullY = Math.max(0, pullY + dy);
                    } else if (pullY < 0 || (pullY == 0 && dy < 0 && canPullUp())) {
                        pullY = Math.min(0, pullY + dy);
                    }
                    if (pullY != 0) {
                        state = STATE_PULLING;
                        headView.setText(pullY >= refreshDist ? "释放立即刷新" : "下拉刷新");
                        footView.setText(-pullY >= refreshDist ? "释放立即加载" : "上拉加载更多");
                        requestLayout();
                        // While pulling, the child receives ACTION_CANCEL instead of the move, so
                        // it drops its own scroll or press, and the move is consumed here.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        return true;
                    }
                    state = STATE_INIT;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A return interrupted by ACTION_DOWN leaves STATE_INIT with pullY off zero; if no
                // move followed, this finishes the return.
                if (state == STATE_INIT && pullY != 0) {
                    back();
                }
                if (state == STATE_PULLING) {
                    // With refreshDist 120 px, a release at pullY 130 refreshes and holds at 120,
                    // one at -130 loads, and one at 80 animates back.
                    if (pullY >= refreshDist) {
                        state = STATE_REFRESHING;
                        headView.setText("正在刷新...");
                        animateTo(refreshDist, null);
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else if (-pullY >= refreshDist) {
                        state = STATE_LOADING;
                        footView.setText("正在加载...");
                        animateTo(-refreshDist, null);
                        if (mListener != null) {
                            mListener.onLoadMore(this);
                        }
                    } else {
                        back();
                    }
                    // The child already got ACTION_CANCEL during the pull, so the release is not
                    // passed on.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs pullY from its current value to target over 200 ms and re-lays out each frame; a
     * previous animation is cancelled first, which runs its end callback.
     */
    private void animateTo(float target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(pullY, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullY = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }

    private void back() {
        state = STATE_DONE;
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                state = STATE_INIT;
            }
        });
    }

    /**
     * Ends the refresh started by onRefresh; result is SUCCEED or FAIL.
     */
    public void refreshFinish(int refreshResult) {
        // Any result other than SUCCEED shows the failure text.
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * Ends the load started by onLoadMore; result is SUCCEED or FAIL.
     */
    public void loadmoreFinish(int refreshResult) {
        footView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        // At rest there is nothing to animate, so the state resets at once; otherwise the result
        // text stays for 300 ms before the return.
        if (pullY == 0) {
            state = STATE_INIT;
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                back();
            }
        }, 300);
    }

    /**
     * After onRefresh or onLoadMore the caller must call refreshFinish or loadmoreFinish, or the
     * state stays REFRESHING or LOADING and further pulls are ignored.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
