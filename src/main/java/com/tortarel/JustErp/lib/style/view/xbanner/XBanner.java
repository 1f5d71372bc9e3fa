/*
 * Holds a ViewPager filling the frame and an internal PagerAdapter over mViews, a list of
 * pre-inflated pages that matches mModels index for index. setBannerData rebuilds both lists and
 * sets the adapter. loadImage stores the XBannerAdapter, and bindAll fills every page through it,
 * so pages get filled whichever of the two is called last. Auto-play is a posted runnable that
 * reposts itself; it starts on attach and on new data and is removed on detach.
 */
package com.tortarel.JustErp.lib.style.view.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortarel.JustErp.lib.style.view.xbanner.entity.SimpleBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: one page per model, each inflated from the given layout and filled by the
 * XBannerAdapter. With auto-play on it moves to the next page (wrapping) every 5 seconds.
 */
public class XBanner extends FrameLayout {
    private static final long AUTO_PLAY_INTERVAL = 5000;

    private final ViewPager mViewPager;
    private final List<Object> mModels = new ArrayList<>();
    private final List<View> mViews = new ArrayList<>();
    private int mLayoutResId;
    private boolean mAutoPlayAble = true;
    private XBannerAdapter mAdapter;
    private final BannerPagerAdapter mPagerAdapter = new BannerPagerAdapter();

    /**
     * Advances one page modulo the count, e.g. with 3 models 0→1→2→0; with auto-play off or fewer
     * than 2 models it neither moves nor reposts, so the loop stops until startAutoPlay.
     */
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mAutoPlayAble && mModels.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mModels.size(), true);
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        // Stopping first keeps a toggle from queuing a second task.
        stopAutoPlay();
        if (autoPlayAble) {
            startAutoPlay();
        }
    }

    /**
     * One page per model, each inflated from layoutResId.
     */
    public void setBannerData(int layoutResId, List<? extends SimpleBannerInfo> models) {
        mLayoutResId = layoutResId;
        mModels.clear();
        mViews.clear();
        // Null models leave an empty banner with no pages.
        if (models != null) {
            mModels.addAll(models);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mModels.size(); i++) {
            // Inflating against the pager supplies layout params without attaching;
            // instantiateItem attaches each page later.
            mViews.add(inflater.inflate(mLayoutResId, mViewPager, false));
        }
        // Setting the adapter again makes the pager reload its pages after both lists changed.
        mViewPager.setAdapter(mPagerAdapter);
        bindAll();
        if (mAutoPlayAble) {
            startAutoPlay();
        }
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        bindAll();
    }

    private void bindAll() {
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            mAdapter.loadBanner(this, mModels.get(i), mViews.get(i), i);
        }
    }

    public void startAutoPlay() {
        // Removing before posting keeps at most one pending task.
        removeCallbacks(mAutoPlayTask);
        if (mAutoPlayAble) {
            postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(mAutoPlayTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlayAble) {
            startAutoPlay();
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mViews.get(position);
            // A page can still have a parent, and adding a view that has one throws, so it is
            // detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the page; it stays in mViews and is reused by instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Called for each page with its model, pre-inflated view and index, every time the data or the
     * adapter is set.
     */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }
}
