/*
 * A bottom popup that draws a percent pie chart of WaterFlowAmountModel amounts, one slice per
 * payment, with a PieLegenAdapter list standing in for the chart's legend. initView sets up the
 * chart and legend once, inside the BasePopu constructor. After that, setDatas rebuilds the whole
 * dataset from a list and gives the same list to the legend in the same order. setName titles the
 * popup and fills the chart's centre. The tag is kept only for the caller to read back.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.PieLegenAdapter;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with a pie chart of flow amounts by payment (income or expense), and a legend list
 * below it. Slice i and legend row i share the colour colorArray[i % 12] of PieLegenAdapter.
 */
public class PieChartPopu extends BasePopu {
    private PieChart mPieChart;
    private TextView mNameText;
    private PieLegenAdapter mLegenAdapter;
    /**
     * Not read by this class; the caller uses it to remember what the popup is showing.
     */
    private String tag;

    public PieChartPopu(Activity activity) {
        super(activity);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected void initView() {
        mNameText = (TextView) findViewById(R.id.tv_name);
        mPieChart = (PieChart) findViewById(R.id.piechart);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });

        // Slices are drawn as shares of the total, so amounts 30 and 70 show as 30% and 70%.
        mPieChart.setUsePercentValues(true);
        mPieChart.setDescription(null);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);
        // A hole half the chart's radius leaves room for the centre text set by setName.
        mPieChart.setHoleRadius(50f);
        // The payment names appear only in the legend list, not on the slices.
        mPieChart.setDrawEntryLabels(false);
        mPieChart.setRotationEnabled(false);
        // The legend list below the chart replaces the chart's own legend.
        mPieChart.getLegend().setEnabled(false);

        RecyclerView legenRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        legenRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mLegenAdapter = new PieLegenAdapter();
        legenRecyclerView.setAdapter(mLegenAdapter);
    }

    /**
     * One slice per model, sized by its amount and labelled with its payment. Needs initView to
     * have run, which the constructor does.
     */
    public void setDatas(ArrayList<WaterFlowAmountModel> list) {
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // A null list gives an empty chart, and the legend still receives null.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WaterFlowAmountModel model = list.get(i);
                // The model rides along as the entry's data, so a touched slice can be traced back
                // to its record.
                entries.add(new PieEntry(model.amount, model.payment, model));
                // The colours wrap around: with 12 entries in colorArray, the model at i = 13 uses
                // colorArray[1], the same colour as i = 1.
                colors.add(Color.parseColor(mLegenAdapter.colorArray[i % mLegenAdapter.colorArray.length]));
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        PieData data = new PieData(dataSet);
        // The formatter is given the chart so it can add the percent sign to the value labels.
        data.setValueFormatter(new PercentFormatter(mPieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mPieChart.setData(data);
        // Clears any slice highlighted from an earlier data set before redrawing.
        mPieChart.highlightValues(null);
        mPieChart.invalidate();

        // The legend rows follow the list order, which keeps row i matched to the colour of slice
        // i.
        mLegenAdapter.setNewData(list);
    }

    public void setName(String name) {
        // The same name appears both as the popup title and in the middle of the ring.
        mNameText.setText(name);
        mPieChart.setCenterText(name);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_pie_chart;
    }
}
