/*
 * Lists size strings and registers four tappable views per row; the host tells delete, edit, copy
 * and text taps apart by the clicked view's id in its child-click listener.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;

public class SizeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public SizeAdapter() {
        super(R.layout.item_size);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_size, item);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.btn_copy);
         helper.addOnClickListener(R.id.tv_size);
    }


}
