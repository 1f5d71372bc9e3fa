/*
 * Lists print templates by name and reports a tap anywhere on a row's content layout as a child
 * click, leaving the choice to the host.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTemplateModel;

public class PrintListAdapter extends BaseQuickAdapter<PrintTemplateModel, BaseViewHolder> {

    public PrintListAdapter(Context context) {
        super(R.layout.item_printmachine);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrintTemplateModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.addOnClickListener(R.id.layout_content);
    }
}
