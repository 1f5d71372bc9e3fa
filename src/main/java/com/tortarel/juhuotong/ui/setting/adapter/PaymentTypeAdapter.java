/*
 * Shows each PaymentModel's name beside a checkbox that is ticked when isHas_bind is true, and
 * reports checkbox taps as child clicks.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;

public class PaymentTypeAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {


    public PaymentTypeAdapter(Context context) {
        super(R.layout.item_payment_type);

    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.tv_payment_str, item.getName());
        helper.setChecked(R.id.box, item.isHas_bind());
        helper.addOnClickListener(R.id.box);
    }
}
