package com.tortarel.juhuotong.ui.home.popu;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.BusinessReportItemModel;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;

/**
 * Marker shown over the touched point of a ChartUtil line chart: the point's date and its amount.
 * ChartUtil attaches the source model (BusinessReportItemModel or WaterFlowAmountModel) to each
 * entry as its data; a point without one (the zero placeholders) shows the amount only.
 */
public class MyMarkerView extends MarkerView {
    private TextView mDateText;
    private TextView mAmountText;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mDateText = findViewById(R.id.tv_date);
        mAmountText = findViewById(R.id.tv_amount);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String date = "";
        Object data = e.getData();
        if (data instanceof BusinessReportItemModel) {
            date = ((BusinessReportItemModel) data).date;
        } else if (data instanceof WaterFlowAmountModel) {
            date = ((WaterFlowAmountModel) data).date;
        }
        mDateText.setText(StringUtil.nullToEmpty(date));
        mDateText.setVisibility(StringUtil.isEmpty(date) ? GONE : VISIBLE);
        mAmountText.setText(StringUtil.getCurrencyFormat(e.getY()));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred horizontally above the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
