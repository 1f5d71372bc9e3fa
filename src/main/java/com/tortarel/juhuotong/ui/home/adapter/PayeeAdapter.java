/*
 * Binds a list of payees, one check box each, labelled with the creator name and checked from the
 * model's isSelected flag. Clicks go out through the adapter's child-click listener, so toggling
 * the model is left to the owner.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.PayeeModel;

public class PayeeAdapter extends BaseQuickAdapter<PayeeModel, BaseViewHolder> {


    public PayeeAdapter() {
        super(R.layout.item_payee);
    }


    @Override
    protected void convert(BaseViewHolder holder, PayeeModel item) {
        holder.setText(R.id.checkbox, item.creator_name);
        holder.addOnClickListener(R.id.checkbox);
        ((CheckBox) holder.getView(R.id.checkbox)).setChecked(item.isSelected);
    }
}
