/*
 * Shows each MulCheckModel as a row with its text and a radio control checked from the model's
 * isChecked flag.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.MulCheckModel;

public class MulCheckAdapter extends BaseQuickAdapter<MulCheckModel, BaseViewHolder> {
    public MulCheckAdapter() {
        super(R.layout.item_mul_check);
    }

    @Override
    protected void convert(BaseViewHolder helper, MulCheckModel item) {
        helper.setText(R.id.name_tv, item.text);
        helper.setChecked(R.id.radio_check, item.isChecked);
    }


}
