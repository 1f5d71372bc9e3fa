/*
 * Abstract base for report lists whose subclasses supply a layout with tv_qty, tv_amount and
 * layout_content. Each ReportModel row shows the quantity and amount that belong to mShowTypeEnum
 * (sale, return or profit) and gets a striped background. setShowTypeEnum does not notify, so a
 * new type reaches only rows bound after the call.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;
import com.tortarel.juhuotong.ui.home.model.report.ReportShowTypeEnum;

public abstract class CommonReportAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {

    /**
     * Defaults to SALE, so a list shows sales figures until another type is set.
     */
    public ReportShowTypeEnum mShowTypeEnum = ReportShowTypeEnum.SALE;

    public void setShowTypeEnum(ReportShowTypeEnum typeEnum) {
        mShowTypeEnum = typeEnum;
    }

    public ReportShowTypeEnum getShowTypeEnum() {
        return mShowTypeEnum;
    }

    public CommonReportAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        switch (mShowTypeEnum) {
            case SALE:
                helper.setText(R.id.tv_qty, item.sale_qty);
                // Every case passes its amount through CurrencyUtil.div with divisor "1" and the
                // same 2, so all three types are formatted the same way.
                helper.setText(R.id.tv_amount, CurrencyUtil.div(item.sale_amount, "1", 2));
                break;
            case RETURN:
                helper.setText(R.id.tv_qty, item.return_qty);
                helper.setText(R.id.tv_amount, CurrencyUtil.div(item.return_amount, "1", 2));

                break;
            case PROFIT:
                // Profit rows show order_qty as their quantity. The profit amount is masked as
                // "**" unless BillingDataManager's showCostPrice is set.
                helper.setText(R.id.tv_qty, item.order_qty);
                helper.setText(R.id.tv_amount, BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.div(item.profit_amount, "1", 2) : "**");
                break;
        }
        // Even positions are white and odd ones are #f9f9f9, so positions 0, 1, 2 give white,
        // grey, white.
        helper.setBackgroundColor(R.id.layout_content, Color.parseColor(helper.getAdapterPosition() % 2 == 0 ? "#ffffff" : "#f9f9f9"));
    }
}
