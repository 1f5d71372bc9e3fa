/*
 * Adapter over SkuModel rows using the item_addgoods_price layout; convert writes nothing, so each
 * row shows the layout as inflated. It holds a context, a stock-update permission flag and a
 * packActivated value, which stays -1 until set.
 */
package com.tortarel.juhuotong.ui.goods.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuModel;

public class GoodsMsgAdaper extends BaseQuickAdapter<SkuModel, BaseViewHolder> {

    Context context;
    private boolean hasUpdateStockPersmision;
    private int packActivated = -1;
    public GoodsMsgAdaper(Context context) {
        super(R.layout.item_addgoods_price);
        this.context = context;
    }

    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision)
    {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item) {
    }

}
