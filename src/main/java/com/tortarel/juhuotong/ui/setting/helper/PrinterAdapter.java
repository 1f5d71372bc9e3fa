/*
 * Binds each PrinterModel to a row showing its name, a type label that is visible only for "cloud"
 * printers, and a radio button reflecting selected. Both the row body and the radio carry the
 * model as their tag and report clicks to the adapter's child-click listener.
 */
package com.tortarel.juhuotong.ui.setting.helper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;

public class PrinterAdapter extends BaseQuickAdapter<PrinterModel, BaseViewHolder> {

    public PrinterAdapter() {
        super(R.layout.logistics_compay_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrinterModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.name);
        helper.setVisible(R.id.tv_type, item.type.equals("cloud"));
        helper.setChecked(R.id.radio_check, item.selected);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
