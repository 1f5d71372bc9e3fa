/*
 * Binds each balance record to a row showing its date, type, amount, labelled payment method and
 * fund balance, and registers the row content as a child click target.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.BalanceModel;

public class BalanceAdapter extends BaseQuickAdapter<BalanceModel, BaseViewHolder> {

    public BalanceAdapter() {
        super(R.layout.item_balance);
    }

    @Override
    protected void convert(final BaseViewHolder helper, BalanceModel item) {
        String pay_date = item.pay_date;
        // Only the first 16 characters are kept; null or shorter dates pass through unchanged.
        if (pay_date != null && pay_date.length() > 16)
            pay_date = pay_date.substring(0, 16);
        helper.setText(R.id.tv_date, pay_date);
        helper.setText(R.id.tv_order_type, item.type);
        helper.setText(R.id.tv_amount, item.amount);
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment);
        helper.setText(R.id.tv_balance, "余额：" + item.drp_fund);
        // Taps on this layout reach the adapter's item-child-click listener rather than the plain
        // item-click listener.
        helper.addOnClickListener(R.id.layout_content_balance);
    }
}
