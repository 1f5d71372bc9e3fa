/*
 * Turns each SkuCheckModel line of a stock document into an item_orderlist_child row for a
 * BaseQuickAdapter list, showing image, name, codes, spec, cost price and quantity.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class StockOrderItemAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public StockOrderItemAdapter() {
        super(R.layout.item_orderlist_child);
    }

    @Override
    protected void convert(BaseViewHolder holder, SkuCheckModel orderModel) {
        ImageView ivGoods = holder.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(orderModel.pic, ivGoods, 8);
        holder.setText(R.id.tv_name, orderModel.name);
        holder.setText(R.id.tv_i_id, "款号：" + orderModel.i_id);
        holder.setText(R.id.tv_sku, "编码：" + orderModel.sku_id);
        holder.setText(R.id.tv_spec, orderModel.properties_value);
        BillingDataManager dataManager = BillingDataManager.getInstance();
        // Masked as "***" when cost prices are hidden, matching the total in the footer.
        holder.setText(R.id.tv_price, dataManager.showCostPrice ? CurrencyUtil.getCurrencyFormat(orderModel.cost_price) : "***");
        holder.setText(R.id.tv_qty_item, "x " + orderModel.qty);
        // Only the item found at the last index gets the bottom-rounded background; every other
        // row is plain white.
        holder.setBackgroundRes(R.id.layout_content_item, getData().indexOf(orderModel) == getData().size() - 1 ? R.drawable.shape_bottomroundconer_whitebg_8dp : R.color.white);
    }
}
