/*
 * Binds a pie chart legend: each row shows a payment name and amount beside a colour swatch picked
 * by position from a fixed palette.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;

public class PieLegenAdapter extends BaseQuickAdapter<WaterFlowAmountModel, BaseViewHolder> {
    /**
     * Twelve colours, cycled by row position.
     */
    public String[] colorArray = new String[]{"#507CF7","#36CBCB","#42D580","#A08CFF","#FA7070","#FFD600","#7B61FF","#0FB48C","#9FDA3E","#FF9040","#E07963","#00C2FF"};

    public PieLegenAdapter() {
        super(R.layout.item_pie_legen);
    }

    @Override
    protected void convert(BaseViewHolder holder, WaterFlowAmountModel item) {


        holder.setText(R.id.tv_payment,item.payment);
        holder.setText(R.id.tv_amount,item.amount+"");

        // Position modulo 12 wraps the palette, so row 13 uses index 1, #36CBCB. A null amount is
        // shown as the text null.
        holder.setBackgroundColor(R.id.view_color, Color.parseColor(colorArray[holder.getAdapterPosition() % colorArray.length]));

    }
}
