/*
 * Shows a closable popup holding a line chart of WaterFlowAmountModel entries, whose x-axis labels
 * are the entries' dates. initView sets the chart up with a label formatter that reads the list
 * field, and setData stores the list before drawing it, so labels and points come from the same
 * list.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;

import java.util.ArrayList;

public class LineChartPopu extends BasePopu {
    private LineChart mLineChart;
    private String tag;

    ArrayList<WaterFlowAmountModel> list;

    public LineChartPopu(Activity activity) {
        super(activity);
    }

    /**
     * Stored only for callers; nothing in this class reads it.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected void initView() {
        mLineChart = findViewById(R.id.linechart);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });

        ChartUtil.initLineChart(mLineChart, new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // X values are treated as list indices; outside the list, or before setData, the
                // raw value is printed instead.
                int index = (int) value;
                if (list != null && index > -1 && index < list.size()){
                    WaterFlowAmountModel waterFlowAmountModel = list.get(index);
                    String date = waterFlowAmountModel != null ? waterFlowAmountModel.date : "";
                    // Labels longer than nine characters are split around the middle and the
                    // middle character dropped: a 10-character label keeps characters 0 to 4, a
                    // newline, a bar, a newline, then characters 6 to 9.
                    if(date.length() > 9){
                        int splitIndex = date.length() / 2;
                        String first = date.substring(0, splitIndex);
                        String second = date.substring(splitIndex + 1, date.length());
                        date = first + "\n" + "|" + "\n" + second;
                    }
                    return date;
                }
                return value + "";
            }
        });
        ChartUtil.setLineChartData(mLineChart, 98);
    }


    public void setData(ArrayList<WaterFlowAmountModel> list){
        this.list = list;
        ChartUtil.setLineChartData2(mLineChart, list);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_line_chart;
    }

}
