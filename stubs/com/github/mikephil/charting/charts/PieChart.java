// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// a pie chart drawn plainly on the Canvas: one slice per entry in the data set's colours, the
// hole with its centre text, entry labels and value texts (as percentages when asked), and the
// selected slice moved outwards. A tap on a slice selects it (a second tap clears it), a tap
// outside the pie clears the selection, and a drag turns the pie when rotation is on. There is
// no animation engine.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private final RectF mCircleBox = new RectF();
    private boolean mDrawEntryLabels = true;
    private boolean mDrawHole = true;
    private boolean mUsePercentValues = false;
    private boolean mDrawCenterText = true;
    private boolean mRotateEnabled = true;
    private CharSequence mCenterText = "";
    private float mHoleRadiusPercent = 50f;
    protected float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;

    private Paint mSlicePaint;
    private Paint mSliceSpacePaint;
    private Paint mHolePaint;
    private Paint mTransparentCirclePaint;
    private Paint mCenterTextPaint;
    private Paint mEntryLabelsPaint;

    private GestureDetector mGestureDetector;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSlicePaint.setStyle(Paint.Style.FILL);
        mSliceSpacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSliceSpacePaint.setStyle(Paint.Style.STROKE);
        mSliceSpacePaint.setColor(Color.WHITE);
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint.setAlpha(105);
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            invalidate();
            return;
        }
        mData.notifyDataChanged();
        calculateOffsets();
        invalidate();
    }

    @Override
    protected void calculateOffsets() {
        float legendHeight = getLegendHeight();
        mViewPortHandler.restrainViewPort(getExtraLeftOffset(), getExtraTopOffset(),
                getExtraRightOffset(), getExtraBottomOffset() + legendHeight);
        if (mData == null) {
            return;
        }
        float diameter = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight());
        MPPointF c = mViewPortHandler.getContentCenter();
        IPieDataSet set = mData.getDataSet();
        float shift = set == null ? 0f : set.getSelectionShift();
        float radius = diameter / 2f - shift;
        if (radius < 0f) {
            radius = 0f;
        }
        mCircleBox.set(c.x - radius, c.y - radius, c.x + radius, c.y + radius);
    }

    public float getRadius() {
        return mCircleBox.width() / 2f;
    }

    public MPPointF getCenterCircleBox() {
        return MPPointF.getInstance(mCircleBox.centerX(), mCircleBox.centerY());
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        calculateOffsets();
        IPieDataSet set = mData.getDataSet();
        if (set != null && set.isVisible() && set.getEntryCount() > 0) {
            drawSlices(canvas, set);
            drawHole(canvas);
            drawSliceTexts(canvas, set);
        } else {
            drawHole(canvas);
        }
        drawCenterText(canvas);
        drawDescription(canvas);
        drawLegend(canvas);
        drawMarkers(canvas);
    }

    private boolean isHighlighted(int index) {
        if (!valuesToHighlight()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if ((int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private void drawSlices(Canvas c, IPieDataSet set) {
        float total = mData.getYValueSum();
        if (total == 0f) {
            return;
        }
        float radius = getRadius();
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        float angle = mRotationAngle;
        RectF box = new RectF();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f;
            if (sweep <= 0f) {
                continue;
            }
            float r = radius;
            if (isHighlighted(i) && set.isHighlightEnabled()) {
                r += set.getSelectionShift();
                float mid = (float) Math.toRadians(angle + sweep / 2f);
                Highlight h = highlightFor(i);
                if (h != null) {
                    h.setDraw(cx + (float) Math.cos(mid) * r, cy + (float) Math.sin(mid) * r);
                }
            }
            box.set(cx - r, cy - r, cx + r, cy + r);
            mSlicePaint.setColor(set.getColor(i));
            c.drawArc(box, angle, sweep, true, mSlicePaint);
            angle += sweep;
        }
        // In this stub the slice space is drawn as white lines over the slices, from the centre
        // out past the selection shift, so the gaps show white whatever lies behind the chart;
        // MPAndroidChart instead shrinks each slice's outline, so its gaps are transparent.
        if (set.getSliceSpace() > 0f && set.getEntryCount() > 1) {
            mSliceSpacePaint.setStrokeWidth(set.getSliceSpace());
            angle = mRotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
                double a = Math.toRadians(angle);
                float r = radius + set.getSelectionShift();
                c.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, mSliceSpacePaint);
                angle += sweep;
            }
        }
    }

    private Highlight highlightFor(int index) {
        for (Highlight h : mIndicesToHighlight) {
            if ((int) h.getX() == index) {
                return h;
            }
        }
        return null;
    }

    private void drawHole(Canvas c) {
        if (!mDrawHole) {
            return;
        }
        float radius = getRadius();
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        if (mTransparentCircleRadiusPercent > mHoleRadiusPercent && mTransparentCirclePaint.getAlpha() > 0) {
            c.drawCircle(cx, cy, radius / 100f * mTransparentCircleRadiusPercent, mTransparentCirclePaint);
        }
        c.drawCircle(cx, cy, radius / 100f * mHoleRadiusPercent, mHolePaint);
    }

    private void drawCenterText(Canvas c) {
        if (!mDrawCenterText || TextUtils.isEmpty(mCenterText)) {
            return;
        }
        // The stub only splits the text at line breaks and draws each line with one paint, so any
        // spans on the text are dropped and long lines are not wrapped to the hole; MPAndroidChart
        // lays the text out with a StaticLayout that keeps spans and wraps the text to fit inside
        // the centre.
        String[] lines = mCenterText.toString().split("\n");
        Paint.FontMetrics fm = mCenterTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = mCircleBox.centerY() - lineHeight * lines.length / 2f;
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], mCircleBox.centerX(), top + i * lineHeight - fm.ascent, mCenterTextPaint);
        }
    }

    private void drawSliceTexts(Canvas c, IPieDataSet set) {
        float total = mData.getYValueSum();
        if (total == 0f) {
            return;
        }
        boolean drawValues = set.isDrawValuesEnabled() && mData.getEntryCount() < 100;
        if (!drawValues && !mDrawEntryLabels) {
            return;
        }
        float radius = getRadius();
        float labelRadiusOffset = mDrawHole ? (radius - radius / 100f * mHoleRadiusPercent) / 2f : radius / 10f * 3.6f;
        float labelRadius = radius - labelRadiusOffset;
        ValueFormatter formatter = set.getValueFormatter() == null ? mDefaultValueFormatter : set.getValueFormatter();
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        float lineHeight = Utils.getLineHeight(mValuePaint);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = mCircleBox.centerX() + (float) Math.cos(mid) * labelRadius;
            float y = mCircleBox.centerY() + (float) Math.sin(mid) * labelRadius;
            float value = mUsePercentValues ? e.getY() / total * 100f : e.getY();
            boolean drawLabel = mDrawEntryLabels && !TextUtils.isEmpty(e.getLabel());
            if (drawValues && drawLabel) {
                c.drawText(formatter.getPieLabel(value, e), x, y, mValuePaint);
                c.drawText(e.getLabel(), x, y + lineHeight, mEntryLabelsPaint);
            } else if (drawValues) {
                c.drawText(formatter.getPieLabel(value, e), x, y + lineHeight / 2f, mValuePaint);
            } else if (drawLabel) {
                c.drawText(e.getLabel(), x, y + lineHeight / 2f, mEntryLabelsPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected List<Object[]> getLegendEntries() {
        List<Object[]> entries = new ArrayList<>();
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                entries.add(new Object[]{set.getEntryForIndex(i).getLabel(), set.getColor(i)});
            }
        }
        return entries;
    }

    // ---- touch ----

    public float distanceToCenter(float x, float y) {
        float dx = x - mCircleBox.centerX();
        float dy = y - mCircleBox.centerY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The angle of a point around the centre, 0 at 3 o'clock, growing clockwise. */
    public float getAngleForPoint(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - mCircleBox.centerY(), x - mCircleBox.centerX()));
        if (angle < 0) {
            angle += 360;
        }
        return (float) angle;
    }

    /** The index of the slice at an angle (as getAngleForPoint gives it), or -1. */
    public int getIndexForAngle(float angle) {
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        float total = mData == null ? 0f : mData.getYValueSum();
        if (set == null || total == 0f) {
            return -1;
        }
        float a = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (start > a) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!mHighLightPerTapEnabled) {
                return true;
            }
            float distance = distanceToCenter(e.getX(), e.getY());
            if (distance > getRadius()) {
                highlightValues(null);
                return true;
            }
            int index = getIndexForAngle(getAngleForPoint(e.getX(), e.getY()));
            if (index < 0) {
                highlightValues(null);
                return true;
            }
            PieEntry entry = mData.getDataSet().getEntryForIndex(index);
            performHighlight(new Highlight(index, entry.getY(), 0));
            return true;
        }

        /**
         * The pie turns only while the finger drags and stops as soon as it is lifted;
         * MPAndroidChart by default keeps the pie turning after a fling and slows it down
         * gradually.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mRotateEnabled) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                float previous = getAngleForPoint(e2.getX() + distanceX, e2.getY() + distanceY);
                float current = getAngleForPoint(e2.getX(), e2.getY());
                setRotationAngle(mRotationAngle + current - previous);
                invalidate();
            }
            return true;
        }
    }

    // ---- settings ----

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHolePaint.setColor(color);
    }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    /** Percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        int alpha = mTransparentCirclePaint.getAlpha();
        mTransparentCirclePaint.setColor(color);
        mTransparentCirclePaint.setAlpha(alpha);
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCirclePaint.setAlpha(alpha);
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(size));
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelsPaint.setColor(color);
    }

    /** Size in dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(size));
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    /** The angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }
}
