/*
 * Reuses the common report row binding with the distributor report layout, then writes the
 * distributor company name into tv_name.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;

public class DrpReportAdapter extends CommonReportAdapter {

    public DrpReportAdapter(){
        super(R.layout.item_drp_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        super.convert(helper, item);
        helper.setText(R.id.tv_name, item.drp_co_name);
    }
}
