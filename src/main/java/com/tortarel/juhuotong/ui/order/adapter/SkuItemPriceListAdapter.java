/*
 * Lists each SkuCheckModel by item id and property value, with a struck-through reference price
 * next to the checked price. The showCostPrice flag picks the cost_price_origin and cost_price
 * pair instead of drp_price and checked_price. The flag is read on every bind, so changing it
 * takes effect only when the rows are rebound.
 */
package com.tortarel.juhuotong.ui.order.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

public class SkuItemPriceListAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public SkuItemPriceListAdapter() {
        super(R.layout.price_rule_item_layout);
    }
    private boolean showCostPrice = false;

    public void setShowCostPrice(boolean showCostPrice) {
        this.showCostPrice = showCostPrice;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setText(R.id.name_tv, item.i_id + " " + item.properties_value);
        TextView priceTv = helper.getView(R.id.drp_price_tv);
        // This is set on every bind because recycled rows reuse the same TextView.
        priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        if (showCostPrice) {
            // Each value is passed through CurrencyUtil.div with divisor "1" and the argument 2,
            // then gets a ¥ prefix.
            priceTv.setText("¥" + CurrencyUtil.div(item.cost_price_origin, "1",2));
            helper.setText(R.id.check_price_tv, "¥" + CurrencyUtil.div(item.cost_price, "1",2));
        } else {
            priceTv.setText("¥" + CurrencyUtil.div(item.drp_price, "1",2));
            helper.setText(R.id.check_price_tv, "¥" + CurrencyUtil.div(item.checked_price, "1",2));
        }
    }
}
