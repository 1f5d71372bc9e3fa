/*
 * Binds each LogisticsCompanyModel to a row that shows its text and a radio button checked from
 * isSelect. The row group and the radio both carry the model as their tag and report clicks, so a
 * tap on either lets the host find the company.
 */
package com.tortarel.juhuotong.address.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.LogisticsCompanyModel;

public class LogisticsCompanyListAdapter extends BaseQuickAdapter<LogisticsCompanyModel, BaseViewHolder> {
    public LogisticsCompanyListAdapter() {
        super(R.layout.logistics_compay_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsCompanyModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.text);
        helper.setChecked(R.id.radio_check, item.isSelect);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
