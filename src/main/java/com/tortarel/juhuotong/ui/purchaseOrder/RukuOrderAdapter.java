/*
 * Extends the base rows of XhkdAdapter with a cost-price label and three clickable buttons, one of
 * which, delete, is always shown.
 */
package com.tortarel.juhuotong.ui.purchaseOrder;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.BillingDataManager;

public class RukuOrderAdapter extends XhkdAdapter {
    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        super.convert(helper, item);
        // Writes the default back into the model, so later reads of cost_price also see "0.00".
        if(StringUtil.isEmpty(item.cost_price)) item.cost_price = "0.00";
        // Dividing by 1 to two places formats the price; it is masked as *** while showCostPrice
        // is off.
        helper.setText(R.id.tv_price, BillingDataManager.getInstance().showCostPrice ? "¥ " + CurrencyUtil.div(item.cost_price, "1", 2) : "***");
        helper.addOnClickListener(R.id.btn_price);
        helper.addOnClickListener(R.id.btn_qty);
        helper.addOnClickListener(R.id.btn_delete);
        helper.setVisible(R.id.btn_delete, true);


    }


}
