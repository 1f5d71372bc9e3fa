/*
 * Lists order SKU lines as rows of spec and formatted price, striping backgrounds by each item's
 * own index field rather than its adapter position.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.order.model.bean.OrderDetailModel;

public class SkuPriceAdapter extends BaseQuickAdapter<OrderDetailModel.OrderSkuItem, BaseViewHolder> {

    public SkuPriceAdapter() {
        super(R.layout.item_sku_price);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.OrderSkuItem item) {

        // Even index gives white and odd gives light grey, e.g. index 3 is #f9f9f9.
        helper.setBackgroundColor(R.id.layout_child, Color.parseColor(item.index % 2 == 0 ? "#ffffff" : "#f9f9f9"));

        helper.setText(R.id.tv_spec, item.properties_value);

        helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.price));
    }
}
