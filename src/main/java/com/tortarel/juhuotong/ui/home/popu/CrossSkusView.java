/*
 * Extends the SKU cross grid for entering quantities with a bound on-screen number keyboard, and
 * uses its own layout and adapters. When the keyboard finishes showing or hiding, a global-layout
 * listener measures how far the focused SKU cell's bottom has moved and scrolls the colour column
 * by that distance. bindKeyboardView must be called before this adjustment does anything, because
 * the listener returns early while no keyboard is bound. The quantity, check-type and billing-page
 * setters forward to the CrossSkuAdapter that initAdapter installs, so that adapter is assumed in
 * every cast.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.adapter.CrossSkuAdapter;
import com.tortarel.juhuotong.ui.home.adapter.CrossSkuSpecAdapter;
import com.tortarel.juhuotong.ui.home.model.CheckTypeEnum;

public class CrossSkusView extends CrossSkusBaseView {

    public CrossSkusView(Context context) {
        this(context, null);
    }

    private KeyBordView mKeyboardView;

    public CrossSkusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossSkusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mKeyboardView == null) {
                        return;
                    }
                    // The keyboard's current laid-out height; 0 means hidden, the measured full
                    // height means fully shown, and heights in between while it animates are
                    // ignored.
                    final int keyboardHeight = mKeyboardView.getBottom() - mKeyboardView.getTop();
                    CrossSkuAdapter crossSkuAdapter = (CrossSkuAdapter) mSkusAdapter;
                    // Looks up the size cell of the SKU item that currently has focus; it can be
                    // null when that item is not on screen.
                    View view = crossSkuAdapter.getViewByPosition(crossSkuAdapter.getFocusIndex(), R.id.layout_size);
                    if (keyboardHeight == 0) {
                        if (view != null) {
                            // While the keyboard is hidden, each layout records where the focused
                            // cell ends, for use when the keyboard next appears.
                            mBeforeKeyBoardShowIngItemViewBottom = view.getBottom();
                        }
                        if (!mKeyboardView.isShowing && isKeyBoardAllShowing) {
                            isKeyBoardAllShowing = false;
                            // Runs once per hide, after a full show. The scroll is before minus
                            // after; for example, a bottom of 800 before and 500 after gives
                            // scrollBy(0, 300).
                            mColorRecyclerView.scrollBy(0, -mAfterKeyBoardShowIngItemViewBottom + mBeforeKeyBoardShowIngItemViewBottom);
                        }
                    } else if (keyboardHeight == mKeyBoardHeight) {
                        if (view != null) {
                            mAfterKeyBoardShowIngItemViewBottom = view.getBottom();
                        }
                        if (mKeyboardView.isShowing && !isKeyBoardAllShowing) {
                            // Runs once per show, guarded by isKeyBoardAllShowing, using the same
                            // before-minus-after distance as the hide branch.
                            mColorRecyclerView.scrollBy(0, -mAfterKeyBoardShowIngItemViewBottom + mBeforeKeyBoardShowIngItemViewBottom);
                        }
                        isKeyBoardAllShowing = true;
                    }
                }
            });
        }
    }

    /**
     * The keyboard's natural height, measured in bindKeyboardView; the listener compares the live
     * height against it to detect a full show.
     */
    int mKeyBoardHeight = 0;

    public void bindKeyboardView(KeyBordView keyboardView) {
        mKeyboardView = keyboardView;
        //计算view的宽高
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mKeyboardView.measure(w, h);
        mKeyBoardHeight = mKeyboardView.getMeasuredHeight();


        // The keyboard is also given to the SKU adapter, which the global-layout listener asks for
        // the focused position.
        if (mSkusAdapter != null)
            ((CrossSkuAdapter) mSkusAdapter).bindKeyboardView(keyboardView);
    }

    /**
     * Bottom of the focused cell while the keyboard is fully shown, and while hidden,
     * respectively; the scroll distance is their difference.
     */
    int mAfterKeyBoardShowIngItemViewBottom;
    int mBeforeKeyBoardShowIngItemViewBottom = 0;
    boolean isKeyBoardAllShowing = false;

    @Override
    public void initAdapter() {
        mSkusAdapter = new CrossSkuAdapter();
        mSkusAdapter.bindToRecyclerView(mSkusRecyclerView);
        mSizeAdapter = new CrossSkuSpecAdapter();
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);
        mColorAdapter = new CrossSkuSpecAdapter();
        mColorAdapter.bindToRecyclerView(mColorRecyclerView);
    }

    public void setOnQtyChangedListener(OnCommitListener qtyChangedListener) {
        ((CrossSkuAdapter) mSkusAdapter).setOnQtyChangedListener(qtyChangedListener);
    }

    public void setmIsFromBillingPage(boolean isPage) {
        ((CrossSkuAdapter) mSkusAdapter).setmIsFromBillingPage(isPage);
    }

    public void setCheckTypeEnum(CheckTypeEnum checkTypeEnum) {
        if (mSkusAdapter != null)
            ((CrossSkuAdapter) mSkusAdapter).setCheckTypeEnum(checkTypeEnum);
    }

    @Override
    public void notifyData() {
        if (mSkusAdapter != null)
            mSkusAdapter.notifyDataSetChanged();
    }

    public CheckTypeEnum getCheckTypeEnum() {
        return ((CrossSkuAdapter) mSkusAdapter).getCheckTypeEnum();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_cross_skus;
    }
}
