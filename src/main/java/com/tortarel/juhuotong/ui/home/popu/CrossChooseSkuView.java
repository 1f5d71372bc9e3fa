/*
 * Grid view for choosing one SKU, built on CrossSkusBaseView. It fills in that base's adapter hook
 * and layout id. SKU cells act as single-select: a click marks the tapped model selected, clears
 * the previous one, refreshes the grid and tells the listener.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.CrossSkuBaseAdapter;
import com.tortarel.juhuotong.ui.home.adapter.CrossSkuSpecAdapter;

public class CrossChooseSkuView extends CrossSkusBaseView {

    /**
     * The model currently marked selected, compared by reference.
     */
    private SkuCheckModel checkedSku;
    OnSkuCheckListener onSkuCheckListener;

    public CrossChooseSkuView(Context context) {
        this(context, null);
    }

    public CrossChooseSkuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossChooseSkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the SKU adapter handles clicks. The size and color adapters are just bound to their
     * lists.
     */
    @Override
    public void initAdapter() {
        mSkusAdapter = new CrossSkuBaseAdapter();
        mSkusAdapter.setCrossShowEnum(CrossShowEnum.SHOW_CHOOSE_SKU);


        mSkusAdapter.bindToRecyclerView(mSkusRecyclerView);
        mSkusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                SkuCheckModel skuCheckModel = mSkusAdapter.getItem(position);
                // Cells whose sku_id is empty cannot be chosen.
                if (StringUtil.isEmpty(skuCheckModel.sku_id)) {
                    return;
                }
                // Clearing the flag on the previous model keeps at most one model marked selected
                // when all selections go through this click handler.
                if (checkedSku != null && checkedSku != skuCheckModel) {
                    checkedSku.isSelected = false;
                }

                skuCheckModel.isSelected = true;
                checkedSku = skuCheckModel;
                mSkusAdapter.notifyDataSetChanged();

                if (onSkuCheckListener != null) {
                    onSkuCheckListener.onSkuCheck(skuCheckModel);
                }

            }
        });

        mSizeAdapter = new CrossSkuSpecAdapter();
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);
        mColorAdapter = new CrossSkuSpecAdapter();
        mColorAdapter.bindToRecyclerView(mColorRecyclerView);
    }


    @Override
    public void notifyData() {
        if (mSkusAdapter != null) {
            mSkusAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Lets a caller name the model treated as already selected, so the next click clears its
     * isSelected flag. The flag on the model itself is not changed here.
     */
    public void setCheckedSku(SkuCheckModel checkedSku) {
        this.checkedSku = checkedSku;
    }

    public void setOnSkuCheckListener(OnSkuCheckListener onSkuCheckListener) {
        this.onSkuCheckListener = onSkuCheckListener;
    }

    public interface OnSkuCheckListener {
        void onSkuCheck(SkuCheckModel skuCheckModel);
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.layout_cross_skus;
    }

}
