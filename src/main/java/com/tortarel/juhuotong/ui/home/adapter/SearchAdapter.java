/*
 * Binds each ProductModel in a search result to an item_search row showing name, style code, a
 * price and a rounded low-quality thumbnail. The price shown depends on shared state in the
 * BillingDataManager singleton, so the same product can read differently between binds.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.common_base.basemvp.baseabstract.BaseActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class SearchAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public SearchAdapter() {
        super(R.layout.item_search);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {
        helper.setText(R.id.tv_name, item.name);
        // Purchase orders show the cost price, masked as "***" when showCostPrice is false; every
        // other order type shows the sale price.
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            if (!BillingDataManager.getInstance().showCostPrice) {
                helper.setText(R.id.tv_price, "***");
            } else
                helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.cost_price));
        } else
            helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.sale_price));
        helper.setText(R.id.tv_i_id, item.i_id);
        // The cast requires the adapter's context to be a BaseActivity; any other context throws
        // ClassCastException when a row binds.
        ImageView goodsImage = helper.getView(R.id.iv_goods_i);
        ((BaseActivity) mContext).gotoShowRoundImgActUrlLowQuality(item.pic, goodsImage,5);
    }
}
