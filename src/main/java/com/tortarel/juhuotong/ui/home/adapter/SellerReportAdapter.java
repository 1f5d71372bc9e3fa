/*
 * Seller report rows reuse CommonReportAdapter's binding with their own layout, then set tv_name
 * to the order creator's name.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;

/**
 * 销售员报表
 */
public class SellerReportAdapter extends CommonReportAdapter {

    public SellerReportAdapter() {
        super(R.layout.item_seller_report);
    }

    @Override
    protected void convert(BaseViewHolder holder, ReportModel item) {

        // The parent binding runs first, so the name set below is applied last.
        super.convert(holder, item);

        holder.setText(R.id.tv_name, item.creator_name);
    }
}
