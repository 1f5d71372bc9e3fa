/*
 * Binds payment methods as rows with a name and a radio check that mirrors each model's
 * isSelected. The adapter sets no click handling, so a change of selection must update the models
 * and rebind.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

public class PaymentChooseAdapter  extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {
    public PaymentChooseAdapter() {
        super(R.layout.item_payment_choose);
    }

    @Override
    protected void convert(BaseViewHolder holder, PaymentModel item) {
        holder.setText(R.id.name_tv, item.getName());
        holder.setChecked(R.id.radio_check, item.isSelected);
    }
}
