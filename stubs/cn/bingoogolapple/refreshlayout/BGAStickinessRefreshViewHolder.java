/*
 * Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A header of the given colour holding an image that turns while pulled and spins while refreshing. */
public class BGAStickinessRefreshViewHolder extends BGARefreshViewHolder {
    private int mStickinessColorRes;
    private int mRotateImageRes;
    private FrameLayout mHeaderView;
    private ImageView mRotateView;

    public BGAStickinessRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    public void setStickinessColor(int colorRes) {
        mStickinessColorRes = colorRes;
        if (mHeaderView != null) {
            mHeaderView.setBackgroundResource(colorRes);
        }
    }

    public void setRotateImage(int drawableRes) {
        mRotateImageRes = drawableRes;
        if (mRotateView != null) {
            mRotateView.setImageResource(drawableRes);
        }
    }

    @Override
    public View getRefreshHeaderView() {
        if (mHeaderView == null) {
            int size = (int) (30 * mContext.getResources().getDisplayMetrics().density);
            int height = (int) (60 * mContext.getResources().getDisplayMetrics().density);
            // In this stub the header is a plain box in the chosen colour with the image centred,
            // and only the image turns as the header is pulled; the library's stickiness header
            // instead draws a shape that stretches with the finger.
            mHeaderView = new FrameLayout(mContext);
            mHeaderView.setMinimumHeight(height);
            if (mStickinessColorRes != 0) {
                mHeaderView.setBackgroundResource(mStickinessColorRes);
            }
            mRotateView = new ImageView(mContext);
            if (mRotateImageRes != 0) {
                mRotateView.setImageResource(mRotateImageRes);
            }
            mHeaderView.addView(mRotateView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        return mHeaderView;
    }

    @Override
    public void handleScale(float scale) {
        if (mRotateView != null) {
            mRotateView.setRotation(360 * Math.min(1f, scale));
        }
    }

    @Override
    public void changeToRefreshing() {
        if (mRotateView != null) {
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(800);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            mRotateView.startAnimation(spin);
        }
    }

    @Override
    public void onEndRefreshing() {
        if (mRotateView != null) {
            mRotateView.clearAnimation();
        }
    }
}
