/*
 * Lists dated report rows with a date, a quantity and an amount, and the quantity and amount come
 * from different model fields depending on the selected view. setShowType picks sales ("left"),
 * returns ("center") or order count with profit ("right"). Rows alternate between white and a
 * second background.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.ReportModel;

public class JyfxAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {

    /**
     * Must be one of "left", "center" or "right"; any other value sets neither the quantity nor
     * the amount.
     */
    private String showType = "left";

    public JyfxAdapter() {
        super(R.layout.layout_jyfx);
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        helper.setText(R.id.tv_date, item.date);
        // For example, with "right" a row shows order_count in the quantity slot and profit_amount
        // in the amount slot.
        switch (showType) {
            case "left":
                helper.setText(R.id.tv_qty, item.sale_qty);
                helper.setText(R.id.tv_amount, item.sale_amount);
                break;
            case "center":
                helper.setText(R.id.tv_qty, item.return_qty);
                helper.setText(R.id.tv_amount, item.return_amount);
                break;
            case "right":
                helper.setText(R.id.tv_qty, item.order_count);
                helper.setText(R.id.tv_amount, item.profit_amount);
                break;
        }
        // Even adapter positions are white and odd positions get the second color.
        helper.setBackgroundColor(R.id.layout_content, Color.parseColor(helper.getAdapterPosition() % 2 == 0 ? "#ffffff" : "#f9f9f9"));
    }


}
