/*
 * Binds payment-flow entries into rows showing the payment type, the pay date without its
 * fractional part, the distributor name, the amount and the payment method.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowItemModel;

public class WaterFlowAdapter extends BaseQuickAdapter<WaterFlowItemModel, BaseViewHolder> {

    public WaterFlowAdapter() {
        super(R.layout.item_waterflow);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaterFlowItemModel item) {
        String date = item.pay_date;
        // pay_date must be non-null. When it contains a dot, the text from the first dot onward is
        // cut off.
        if (date.contains(".")) {
            int idx = date.indexOf(".");
            date = date.substring(0, idx);
        }
        helper.setText(R.id.tv_label, item.pay_type_name);
        helper.setText(R.id.tv_date, date);
        helper.setText(R.id.tv_drp, item.drp_co_name);
        helper.setText(R.id.tv_amount, item.amount);
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment);
    }
}
