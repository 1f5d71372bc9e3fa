/*
 * Configures an MPAndroidChart line chart for report screens and feeds it data as one styled line
 * series. initLineChart sets touch, axis, marker and a custom X-axis renderer, then seeds seven
 * zero-valued points through setLineChartData. Every setLineChartData variant turns its input into
 * entries indexed 0..n-1 and hands them to setData. setData creates and styles the data set only
 * the first time. Later calls swap the values into that same set, so the styling set at creation
 * carries over.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.model.report.BusinessReportItemModel;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;

import java.util.ArrayList;

public class ChartUtil {

    public static void initLineChart(LineChart lineChart, IndexAxisValueFormatter xAxisFormatter) {
        /***图表设置***/
        //不显示图表边界
        lineChart.setDrawBorders(false);
        //设置边框颜色
        lineChart.setBorderColor(Color.RED);
        lineChart.setBorderWidth(0f);

        //设置图表的移动，缩放 可拖拽
        lineChart.setTouchEnabled(true);
        lineChart.setDragDecelerationFrictionCoef(0.9f);
        lineChart.setDragEnabled(true);
        // Users cannot pinch-zoom horizontally, but setData still changes the horizontal zoom in
        // code to fit the number of points.
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);
        //x轴动画  y轴 动画
        lineChart.animateXY(500, 500);
        // enable scaling and dragging
        lineChart.setPinchZoom(true);
        //设置背景
        lineChart.setBackgroundColor(Color.WHITE);
        // animate calls invalidate()...
        lineChart.animateX(500);
        //设置图表描述信息
        lineChart.setDescription(null);
        //设置图例
        Legend legend = lineChart.getLegend();
        // Form NONE draws no legend key shape next to the series.
        legend.setForm(Legend.LegendForm.NONE);

        //设置 图表的 限制值
        LimitLine ll = new LimitLine(70f);
        ll.setLineWidth(1f);
        ll.setLineColor(Color.RED);
        //设置 点击图表的时候 弹出的marker view
        MyMarkerView mv = new MyMarkerView(lineChart.getContext(), R.layout.custom_marker_view);
        // The marker needs a reference to the chart so it can be positioned against it when a
        // value is highlighted.
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        //设置坐标轴属性及坐标值格式化
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setTextColor(Color.parseColor("#7C8598"));

        //x轴上的特殊属性
        // 是否绘制网格线
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置x 坐标轴的间隔个数
        xAxis.setLabelCount(7, false);
        xAxis.setGranularity(1f);

        YAxis axisLeft = lineChart.getAxisLeft();
        // 绘制y轴顶部的标签
        axisLeft.setDrawTopYLabelEntry(true);

        axisLeft.setDrawZeroLine(false);
        axisLeft.setTextColor(Color.parseColor("#7C8598"));
        axisLeft.setGridLineWidth(0f);
        axisLeft.setDrawGridLines(true);
        //设置 轴线的颜色
        axisLeft.setAxisLineColor(Color.WHITE);
        axisLeft.setTextSize(8f);

        //自定义x轴
        lineChart.setXAxisRenderer(new CustomXAxisRenderer(lineChart.getViewPortHandler(), xAxis, lineChart.getTransformer(YAxis.AxisDependency.LEFT)));
        // Only the left axis is shown, and every data set created in setData is bound to the left
        // axis.
        lineChart.getAxisRight().setEnabled(false);
        // Seeds seven zero points so the chart has a data set before real data arrives. Later
        // setData calls then take the update branch and reuse that set.
        setLineChartData(lineChart,7);
    }

    /**
     * Draws X-axis labels that contain line breaks as several stacked lines.
     */
    private static class CustomXAxisRenderer extends XAxisRenderer {
        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // 按换行符分多行绘制标签
            String line[] = formattedLabel.split("\n");
            // Each line drops by one text height below the first. For "Mon\n03", "Mon" is drawn at
            // y and "03" at y plus the label text size.
            for (int i = 0; i < line.length; i++) {
                float vOffset = i * mAxisLabelPaint.getTextSize();
                Utils.drawXAxisValue(c, line[i], x, y + vOffset, mAxisLabelPaint, anchor, angleDegrees);
            }
        }
    }

    /***编辑图表数据***/
    public static void setLineChartData(LineChart lineChart, int count) {
        //y 轴的数据
        ArrayList<Entry> yVals = new ArrayList<>();
        // Entry i gets x = i and y = 0, giving a flat placeholder line of count points.
        for (int i = 0; i < count; i++) {
            yVals.add(new Entry(i, 0f));
        }
        setData(lineChart, yVals);
    }

    /**
     * The x value is the list index and the y value is the item's amount.
     */
    public static void setLineChartData(LineChart lineChart, ArrayList<BusinessReportItemModel> list) {
        //y 轴的数据
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            float val = list.get(i).amount;
            // The source model is attached as the entry's data object so it can be read back from
            // a highlighted entry.
            yVals.add(new Entry(i, val, list.get(i)));
        }
        setData(lineChart, yVals);
    }
    public static void setLineChartData2(LineChart lineChart, ArrayList<WaterFlowAmountModel> list) {
        //y 轴的数据
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            float val = list.get(i).amount;
            yVals.add(new Entry(i, val, list.get(i)));
        }
        setData(lineChart, yVals);
    }

    public static void setData(LineChart lineChart, ArrayList yVals) {
        //处理图表缩放 适配多点
        float ratio = (float) yVals.size() / 7;
        float xScale = lineChart.getScaleX();
        // zoom multiplies the current scale, so dividing by the current scale makes the resulting
        // X scale equal the ratio. With 14 entries at scale 1 this zooms by 2; if the chart is
        // already at scale 2, it zooms by 1.
        lineChart.zoom(ratio / xScale, 1f, 0, 0);
        LineData data;
        // When a data set already exists, only its first set's values are replaced. Both the data
        // object and the chart must be notified so axis ranges are recomputed.
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals, "");
            // Style and formatter are applied only here, when the set is first created.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setCircleHoleColor(Color.WHITE);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setColor(Color.parseColor("#507CF7"));
            set1.setCircleColor(Color.parseColor("#507CF7"));
            set1.setLineWidth(2f);
            set1.setCircleRadius(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.RED);
            set1.setDrawCircleHole(false);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setHighlightEnabled(true);
            // create a data object with the datasets
            data = new LineData(set1);
            data.setValueTextColor(Color.RED);
            data.setValueTextSize(9f);

            // set data
            lineChart.setData(data);
            // Value labels are shown in currency format using StringUtil.getCurrencyFormat.
            set1.setValueFormatter(new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return StringUtil.getCurrencyFormat(value);
                }
            });
        }
        // Scrolls the viewport toward the last entry's x position so the newest points are in view
        // after the zoom.
        lineChart.moveViewToX(yVals.size() - 1);
        lineChart.invalidate();

    }


}
