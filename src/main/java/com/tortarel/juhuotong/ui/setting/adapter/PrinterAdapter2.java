/*
 * Shows each PrinterModel with its name and selected state and, once configured, its template,
 * copies and paper size. Taps on the row and on the configure text are reported as child clicks.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;

public class PrinterAdapter2 extends BaseQuickAdapter<PrinterModel, BaseViewHolder> {
    public PrinterAdapter2() {
        super(R.layout.item_printer);
    }


    @Override
    protected void convert(BaseViewHolder helper, PrinterModel item) {
        helper.setText(R.id.name_tv, item.name);
        // A printer counts as configured when setting is non-null and printer_id is non-empty;
        // then the text reads 修改配置 and layout_model shows, otherwise 去配置.
        helper.setText(R.id.tv_update, item.setting != null && !StringUtil.isEmpty(item.setting.printer_id) ? "修改配置" : "去配置");
        // item.type must be non-null, since equals is called on it here and twice below.
        helper.setVisible(R.id.tv_type, item.type.equals("cloud"));

        helper.getView(R.id.layout_content).setSelected(item.selected);

        helper.addOnClickListener(R.id.layout_content);
        helper.addOnClickListener(R.id.tv_update);

        helper.setVisible(R.id.layout_model, item.setting != null && !StringUtil.isEmpty(item.setting.printer_id));
        helper.setVisible(R.id.tv_zhizhang, item.setting != null && !StringUtil.isEmpty(item.setting.paper_size));
        helper.setVisible(R.id.layout_paper, !item.type.equals("pc"));
        helper.setText(R.id.tv_print_type, item.setting != null ? item.setting.template_name : "");
        helper.setText(R.id.tv_copy, item.setting != null ? item.setting.copies : "");
        helper.setText(R.id.tv_zhizhang, item.setting != null && !item.type.equals("pc") ? item.setting.paper_size : "");
    }
}
