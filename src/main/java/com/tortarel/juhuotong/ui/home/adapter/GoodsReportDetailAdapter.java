/*
 * Binds goods report detail rows labeled by spec, distributor or shop according to mShowType. When
 * isRightShow is true, the data columns are filled and the name is hidden. Those columns show sale
 * and return figures, profit and stock, or in/out quantities for PURCHASE_IN. setShowType redraws
 * at once; setRightShow takes effect on the next bind.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.GoodsReportDetailShowType;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;

/**
 * 报表--商品报表详情
 */

public class GoodsReportDetailAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {
    public GoodsReportDetailAdapter() {
        super(R.layout.item_goods_detail);
    }

    /**
     * Defaults to SPEC, so rows are labeled by properties_value until a caller changes it.
     */
    private GoodsReportDetailShowType mShowType = GoodsReportDetailShowType.SPEC;

    /**
     * When false, only the name label is visible and the data columns are left unbound.
     */
    public boolean isRightShow = true;

    public void setShowType(GoodsReportDetailShowType showType) {
        mShowType = showType;
        notifyDataSetChanged();
    }

    /**
     * Doesn't notify the adapter, so the caller must refresh for rows already shown.
     */
    public void setRightShow(boolean show) {
        isRightShow = show;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        // Zebra striping by position: row 0 is white, row 1 light grey, and so on.
        boolean isEven = helper.getAdapterPosition() % 2 == 0;
        helper.setBackgroundColor(R.id.layout_content, Color.parseColor(isEven ? "#ffffff" : "#f9f9f9"));//设置背景颜色

        helper.setVisible(R.id.tv_name, !this.isRightShow);
        // PURCHASE_IN shares the SPEC label, properties_value.
        switch (mShowType) {
            case PURCHASE_IN:
            case SPEC:
                helper.setText(R.id.tv_name, item.properties_value);
                break;
            case DRP:
                helper.setText(R.id.tv_name, item.drp_co_name);
                break;
            case SHOP:
                helper.setText(R.id.tv_name, item.shop_name);
                break;
        }
        if (isRightShow) {
            // The purchase and non-purchase layouts are mutually exclusive, and the stock column
            // appears only for SPEC.
            helper.setVisible(R.id.layout_un_pruchase_item, mShowType != GoodsReportDetailShowType.PURCHASE_IN);
            helper.setVisible(R.id.layout_pruchase_item, mShowType == GoodsReportDetailShowType.PURCHASE_IN);
            helper.setVisible(R.id.tv_stock, mShowType == GoodsReportDetailShowType.SPEC ? true : false);
            helper.setText(R.id.tv_sale_qty, item.sale_qty);
            helper.setText(R.id.tv_sale_amount, CurrencyUtil.getAmountFormat(item.sale_amount));
            helper.setText(R.id.tv_return_qty, item.return_qty);
            helper.setText(R.id.tv_return_amount, CurrencyUtil.getAmountFormat(item.return_amount));
            // Profit goes through CurrencyUtil.div by "1" with argument 2 only when cost prices
            // may be shown; otherwise it is masked as "**".
            helper.setText(R.id.tv_profit, BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.div(item.profit_amount, "1", 2) : "**");
            helper.setText(R.id.tv_stock, item.stock_qty);
            helper.setText(R.id.tv_qty_in, item.in_qty);
            helper.setText(R.id.tv_qty_out, item.out_qty);
        }
    }
}
