// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// the base of the chart views. It holds the data, description, legend, marker, the selected
// values and the viewport, draws the "no data" text, the description, the legend and the marker,
// and tells the listener about selections. There is no animation engine: animateX/animateXY
// just redraw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    protected T mData = null;
    protected boolean mHighLightPerTapEnabled = true;
    protected boolean mTouchEnabled = true;
    protected boolean mDrawMarkers = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    protected DefaultValueFormatter mDefaultValueFormatter = new DefaultValueFormatter(0);

    protected Paint mDescPaint;
    protected Paint mInfoPaint;
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;
    protected Paint mValuePaint;
    protected Paint mHighlightPaint;

    protected Description mDescription;
    protected Legend mLegend;
    protected OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    /** The last value selected by a touch, so that a second tap on it clears the selection. */
    protected Highlight mLastHighlighted;

    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private String mNoDataText = "No chart data available.";
    private float mExtraTopOffset = 0.f;
    private float mExtraRightOffset = 0.f;
    private float mExtraBottomOffset = 0.f;
    private float mExtraLeftOffset = 0.f;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        Utils.init(getContext());
        mDescription = new Description();
        mLegend = new Legend();

        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);

        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));

        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);

        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
    }

    /** Sets new data and shows it; data sets without a value formatter get the default one. */
    public void setData(T data) {
        mData = data;
        if (data == null) {
            invalidate();
            return;
        }
        setupDefaultFormatter(data.getYMin(), data.getYMax());
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.needsFormatter() || set.getValueFormatter() == mDefaultValueFormatter) {
                set.setValueFormatter(mDefaultValueFormatter);
            }
        }
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        mLastHighlighted = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    /** Works out the ranges and offsets again after the data changed, and redraws. */
    public abstract void notifyDataSetChanged();

    protected abstract void calculateOffsets();

    protected void setupDefaultFormatter(float min, float max) {
        float reference;
        if (mData == null || mData.getEntryCount() < 2) {
            reference = Math.max(Math.abs(min), Math.abs(max));
        } else {
            reference = Math.abs(max - min);
        }
        int digits = Utils.getDecimals(reference);
        mDefaultValueFormatter.setup(digits);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
        }
    }

    /**
     * The library also applies the description's typeface and text alignment, and draws at the
     * description's position when one is set; this stub ignores those and always draws
     * right-aligned text at the bottom right of the content, moved in by the x and y offsets.
     */
    protected void drawDescription(Canvas c) {
        if (mDescription != null && mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            mDescPaint.setTextSize(mDescription.getTextSize());
            mDescPaint.setColor(mDescription.getTextColor());
            float x = getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset();
            float y = getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset();
            c.drawText(mDescription.getText(), x, y, mDescPaint);
        }
    }

    /** The legend items, as pairs of a label and a colour; subclasses list theirs. */
    protected List<Object[]> getLegendEntries() {
        return new ArrayList<>();
    }

    private boolean hasLegendContent() {
        if (!mLegend.isEnabled()) {
            return false;
        }
        boolean drawsForm = mLegend.getForm() != Legend.LegendForm.NONE && mLegend.getForm() != Legend.LegendForm.EMPTY;
        for (Object[] entry : getLegendEntries()) {
            if (drawsForm || !TextUtils.isEmpty((String) entry[0])) {
                return true;
            }
        }
        return false;
    }

    /** The height the legend takes below the chart, 0 when it draws nothing. */
    protected float getLegendHeight() {
        if (!hasLegendContent()) {
            return 0f;
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        // The library adds the legend's y offset once and caps the height at the legend's maximum
        // size percent of the chart height; here the y offset counts twice and there is no cap.
        return Math.max(Utils.getLineHeight(mLegendLabelPaint), formSize) + mLegend.getYOffset() * 2f;
    }

    /** Draws the legend in one row at the bottom left. */
    protected void drawLegend(Canvas c) {
        // The library places the legend by its alignment, orientation and draw-inside settings and
        // wraps long rows; this stub ignores those settings and puts every entry on one row, even
        // past the right edge.
        if (!hasLegendContent()) {
            return;
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float formToText = Utils.convertDpToPixel(5f);
        float entrySpace = Utils.convertDpToPixel(6f);
        float lineHeight = Math.max(fm.descent - fm.ascent, formSize);
        float top = getHeight() - mLegend.getYOffset() - lineHeight;
        float centerY = top + lineHeight / 2f;
        float x = mLegend.getXOffset() + mExtraLeftOffset;
        Legend.LegendForm form = mLegend.getForm();
        for (Object[] entry : getLegendEntries()) {
            String label = (String) entry[0];
            int color = (Integer) entry[1];
            if (form != Legend.LegendForm.NONE) {
                if (form != Legend.LegendForm.EMPTY) {
                    mLegendFormPaint.setColor(color);
                    if (form == Legend.LegendForm.CIRCLE) {
                        c.drawCircle(x + formSize / 2f, centerY, formSize / 2f, mLegendFormPaint);
                    } else if (form == Legend.LegendForm.LINE) {
                        c.drawRect(x, centerY - Utils.convertDpToPixel(1.5f), x + formSize,
                                centerY + Utils.convertDpToPixel(1.5f), mLegendFormPaint);
                    } else {
                        c.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mLegendFormPaint);
                    }
                }
                x += formSize + formToText;
            }
            if (!TextUtils.isEmpty(label)) {
                c.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2f, mLegendLabelPaint);
                x += mLegendLabelPaint.measureText(label);
            }
            x += entrySpace;
        }
    }

    /** Draws the marker at each selected value that lies in view. */
    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !mDrawMarkers || !valuesToHighlight()) {
            return;
        }
        for (Highlight highlight : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(highlight);
            if (e == null) {
                continue;
            }
            float x = highlight.getDrawX();
            float y = highlight.getDrawY();
            if (!mViewPortHandler.isInBounds(x, y)) {
                continue;
            }
            mMarker.refreshContent(e, highlight);
            mMarker.draw(canvas, x, y);
        }
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    /** Selects the given values without telling the listener; null clears the selection. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        if (highs == null || highs.length <= 0 || highs[0] == null) {
            mLastHighlighted = null;
        } else {
            mLastHighlighted = highs[0];
        }
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    /** Selects one value (null clears) and, if asked, tells the listener. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        // With no data, this stub just clears the selection; the library reads the data without
        // this check and fails with a NullPointerException.
        if (high == null || mData == null) {
            mIndicesToHighlight = null;
        } else {
            e = mData.getEntryForHighlight(high);
            if (e == null) {
                mIndicesToHighlight = null;
                high = null;
            } else {
                mIndicesToHighlight = new Highlight[]{high};
            }
        }
        mLastHighlighted = high;
        if (callListener && mSelectionListener != null) {
            if (!valuesToHighlight()) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, high);
            }
        }
        invalidate();
    }

    /** What a tap on an entry does: a second tap on the same value clears the selection. */
    protected void performHighlight(Highlight h) {
        if (h == null || h.equalTo(mLastHighlighted)) {
            highlightValue(null, true);
        } else {
            highlightValue(h, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(
                Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    /**
     * The library lays each child view out over the whole chart; this stub leaves any child view
     * unplaced.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // a chart has no child views
    }

    /**
     * The library skips setChartDimens for sizes of 10000 px or more, and afterwards runs the
     * viewport jobs queued before the chart had a size; this stub has no size cap and no job
     * queue, and LineChart keeps its own pending moveViewToX instead.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            mViewPortHandler.setChartDimens(w, h);
        }
        notifyDataSetChanged();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** No animation engine in the stand-in: the chart is redrawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setDescription(Description desc) {
        this.mDescription = desc;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return mDrawMarkers;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.mSelectionListener = l;
    }

    public void setTouchEnabled(boolean enabled) {
        this.mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighLightPerTapEnabled;
    }

    /** Kept between 0 and 0.999; the stand-in does not fling, so it only stores it. */
    public void setDragDecelerationFrictionCoef(float newValue) {
        if (newValue < 0.f) {
            newValue = 0.f;
        }
        if (newValue >= 1f) {
            newValue = 0.999f;
        }
        mDragDecelerationFrictionCoef = newValue;
    }

    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    /** Extra space (dp) around the drawing, added to what the chart works out itself. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = Utils.convertDpToPixel(left);
        mExtraTopOffset = Utils.convertDpToPixel(top);
        mExtraRightOffset = Utils.convertDpToPixel(right);
        mExtraBottomOffset = Utils.convertDpToPixel(bottom);
        invalidate();
    }

    public float getExtraLeftOffset() {
        return mExtraLeftOffset;
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }
}
