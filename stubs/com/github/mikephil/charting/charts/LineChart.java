// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// a line chart drawn plainly on the Canvas: axes with their labels and grid lines, each data set
// as a line (straight or horizontal-bezier) with its points and value texts, and the selected
// value with highlight lines and the marker. A tap selects the nearest point (a second tap on it
// clears the selection), a drag scrolls when zoomed in, a pinch zooms on the enabled axes and a
// double tap zooms in. There is no animation engine and no fling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;

    protected int mMaxVisibleCount = 100;
    protected boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected float mMinOffset = 15.f;

    private Paint mLinePaint;
    private Paint mCirclePaint;
    /** An x value to scroll to once the chart has its size (moveViewToX before layout). */
    private Float mPendingMoveToX = null;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    // ---- data, ranges and offsets ----

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            invalidate();
            return;
        }
        calcMinMax();
        calculateOffsets();
        invalidate();
    }

    protected void calcMinMax() {
        float leftMin = Float.MAX_VALUE, leftMax = -Float.MAX_VALUE;
        float rightMin = Float.MAX_VALUE, rightMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                leftMin = Math.min(leftMin, set.getYMin());
                leftMax = Math.max(leftMax, set.getYMax());
            } else {
                rightMin = Math.min(rightMin, set.getYMin());
                rightMax = Math.max(rightMax, set.getYMax());
            }
        }
        if (leftMin == Float.MAX_VALUE) {
            leftMin = rightMin;
            leftMax = rightMax;
        }
        if (rightMin == Float.MAX_VALUE) {
            rightMin = leftMin;
            rightMax = leftMax;
        }
        if (leftMin == Float.MAX_VALUE) {
            // no entries at all
            leftMin = rightMin = 0f;
            leftMax = rightMax = 0f;
        }
        float xMin = mData.getEntryCount() == 0 ? 0f : mData.getXMin();
        float xMax = mData.getEntryCount() == 0 ? 0f : mData.getXMax();
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(leftMin, leftMax);
        mAxisRight.calculate(rightMin, rightMax);
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
    }

    @Override
    protected void calculateOffsets() {
        prepareValuePxMatrix();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, false);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, false);
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);

        float offsetLeft = getExtraLeftOffset();
        float offsetRight = getExtraRightOffset();
        float offsetTop = getExtraTopOffset();
        float offsetBottom = getExtraBottomOffset() + getLegendHeight();

        Paint labelPaint = mAxisRendererLeft.getPaintAxisLabels();
        // The library counts y label width only when the labels sit outside the chart, and it uses
        // the height of rotated x labels; this stub adds the width for every enabled label set and
        // uses the unrotated height.
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            offsetLeft += mAxisLeft.getRequiredWidthSpace(labelPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            offsetRight += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float xLabelHeight = mXAxis.mLabelHeight + mXAxis.getYOffset();
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM) {
                offsetBottom += xLabelHeight;
            } else if (pos == XAxis.XAxisPosition.TOP) {
                offsetTop += xLabelHeight;
            } else if (pos == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetBottom += xLabelHeight;
                offsetTop += xLabelHeight;
            }
        }
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(minOffset, offsetLeft), Math.max(minOffset, offsetTop),
                Math.max(minOffset, offsetRight), Math.max(minOffset, offsetBottom));

        if (mPendingMoveToX != null && mViewPortHandler.hasChartDimens() && mViewPortHandler.contentWidth() > 0) {
            float x = mPendingMoveToX;
            mPendingMoveToX = null;
            moveViewToX(x);
        }
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        // The library works out offsets only after the data or the size changes; this stub does it
        // on every draw, so changes to the axes, the legend or the extra offsets show at the next
        // redraw.
        calculateOffsets();

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);

        // The library can draw grid lines over the data and also draws the axes' limit lines; this
        // stub always draws grid lines under the data and no limit lines.
        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restoreToCount(clipRestoreCount);

        drawValues(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        drawDescription(canvas);
        drawLegend(canvas);
        drawMarkers(canvas);
    }

    private float[] pixelsOf(ILineDataSet set) {
        Transformer trans = getTransformer(set.getAxisDependency());
        float[] pts = new float[set.getEntryCount() * 2];
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            pts[j * 2] = e.getX();
            pts[j * 2 + 1] = e.getY();
        }
        trans.pointValuesToPixel(pts);
        return pts;
    }

    protected void drawData(Canvas c) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1) {
                continue;
            }
            float[] pts = pixelsOf(set);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int j = 1; j < set.getEntryCount(); j++) {
                float px = pts[(j - 1) * 2], py = pts[(j - 1) * 2 + 1];
                float x = pts[j * 2], y = pts[j * 2 + 1];
                switch (set.getMode()) {
                    case HORIZONTAL_BEZIER:
                    // In the library CUBIC_BEZIER bends through the neighbouring points by the
                    // set's cubic intensity; here it is drawn like HORIZONTAL_BEZIER, with both
                    // control points at the midpoint x.
                    case CUBIC_BEZIER:
                        float cx = px + (x - px) / 2f;
                        path.cubicTo(cx, py, cx, y, x, y);
                        break;
                    case STEPPED:
                        path.lineTo(x, py);
                        path.lineTo(x, y);
                        break;
                    default:
                        path.lineTo(x, y);
                        break;
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth());
            // The library also fills the area below the line when the set asks for filling; this
            // stub only strokes the line.
            if (set.getEntryCount() > 1) {
                c.drawPath(path, mLinePaint);
            }
            if (set.isDrawCirclesEnabled()) {
                float radius = set.getCircleRadius();
                for (int j = 0; j < set.getEntryCount(); j++) {
                    float x = pts[j * 2], y = pts[j * 2 + 1];
                    if (!mViewPortHandler.isInBoundsX(x)) {
                        continue;
                    }
                    mCirclePaint.setColor(set.getCircleColor(j));
                    c.drawCircle(x, y, radius, mCirclePaint);
                    if (set.isDrawCircleHoleEnabled() && radius > Utils.convertDpToPixel(2f)) {
                        mCirclePaint.setColor(set.getCircleHoleColor());
                        c.drawCircle(x, y, radius / 2f, mCirclePaint);
                    }
                }
            }
        }
    }

    protected void drawValues(Canvas c) {
        if (mData.getEntryCount() >= mMaxVisibleCount * mViewPortHandler.getScaleX()) {
            return;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            ValueFormatter formatter = set.getValueFormatter();
            if (formatter == null) {
                formatter = mDefaultValueFormatter;
            }
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            // The library uses the radius times 1.75, cut to whole pixels and halved when circles
            // are off; this stub uses 0.5 times the radius for that case, so radius 4 gives 3 px
            // there but 2 px here.
            float valOffset = set.getCircleRadius() * (set.isDrawCirclesEnabled() ? 1.75f : 0.5f);
            float[] pts = pixelsOf(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                float x = pts[j * 2], y = pts[j * 2 + 1];
                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                c.drawText(formatter.getPointLabel(set.getEntryForIndex(j)), x, y - valOffset, mValuePaint);
            }
        }
    }

    protected void drawHighlights(Canvas c) {
        if (!valuesToHighlight()) {
            return;
        }
        for (Highlight high : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = mData.getEntryForHighlight(high);
            if (e == null) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            float x = trans.pixelForX(e.getX());
            float y = trans.pixelForY(e.getY());
            high.setDraw(x, y);
            // The library honours the set's highlight line width, dash effect and its switches for
            // the vertical and horizontal indicators; this stub always draws both lines with the
            // 0.5 dp stroke set in Chart.init.
            mHighlightPaint.setColor(set.getHighLightColor());
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }

    @Override
    protected List<Object[]> getLegendEntries() {
        List<Object[]> entries = new ArrayList<>();
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                entries.add(new Object[]{set.getLabel(), set.getColor()});
            }
        }
        return entries;
    }

    // ---- touch ----

    /** The point nearest to the touch along x (then along y), as a highlight; null if none. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        // The library returns no highlight when the nearest point lies farther than the chart's
        // maximum highlight distance, 500 dp by default; this stub returns the nearest point
        // however far away it is.
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = trans.pixelForX(e.getX());
                float py = trans.pixelForY(e.getY());
                float dx = Math.abs(px - x);
                float dy = Math.abs(py - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), px, py, i);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (mPinchZoomEnabled || mScaleXEnabled || mScaleYEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mHighLightPerTapEnabled) {
                performHighlight(getHighlightByTouchPoint(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScaleDetector.isInProgress()) {
                return true;
            }
            if (mDragEnabled && !mViewPortHandler.isFullyZoomedOut()) {
                disallowParentIntercept();
                mViewPortHandler.translate(-distanceX, -distanceY);
                invalidate();
            } else if (mHighlightPerDragEnabled) {
                Highlight h = getHighlightByTouchPoint(e2.getX(), e2.getY());
                if (h != null && !h.equalTo(mLastHighlighted)) {
                    highlightValue(h, true);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mDoubleTapToZoomEnabled && mData != null && mData.getEntryCount() > 0) {
                zoom(mScaleXEnabled ? 1.4f : 1f, mScaleYEnabled ? 1.4f : 1f, e.getX(), e.getY());
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float sx = 1f, sy = 1f;
            if (mPinchZoomEnabled) {
                float f = detector.getScaleFactor();
                sx = mScaleXEnabled ? f : 1f;
                sy = mScaleYEnabled ? f : 1f;
            } else {
                // When pinch zoom is off, the library zooms one axis only: the only one with
                // scaling enabled, or else x or y depending on which way the fingers start further
                // apart. This stub scales each enabled axis by its own span ratio, so spans going
                // from 100 to 120 px across and from 100 to 110 px down give 1.2 and 1.1.
                if (mScaleXEnabled && detector.getPreviousSpanX() > 0) {
                    sx = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                }
                if (mScaleYEnabled && detector.getPreviousSpanY() > 0) {
                    sy = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                }
            }
            disallowParentIntercept();
            zoom(sx, sy, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    // ---- viewport ----

    /** Multiplies the current zoom by scaleX/scaleY around the pixel x/y. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, x, y);
        invalidate();
    }

    /** Scrolls so that xValue is at the left edge (as far as the zoom allows). */
    public void moveViewToX(float xValue) {
        // The library always posts the move as a job that runs later on the UI thread; this stub
        // moves at once when the size is known, and otherwise keeps only the latest x for
        // calculateOffsets to apply.
        if (!mViewPortHandler.hasChartDimens() || mViewPortHandler.contentWidth() <= 0) {
            mPendingMoveToX = xValue;
            return;
        }
        float px = getTransformer(YAxis.AxisDependency.LEFT).pixelForX(xValue);
        mViewPortHandler.setTransX(mViewPortHandler.getTransX() - (px - mViewPortHandler.contentLeft()));
        invalidate();
    }

    /** The chart's zoom along x (as in the library, this replaces View.getScaleX). */
    @Override
    public float getScaleX() {
        if (mViewPortHandler == null) {
            return 1f;
        }
        return mViewPortHandler.getScaleX();
    }

    /** The chart's zoom along y (as in the library, this replaces View.getScaleY). */
    @Override
    public float getScaleY() {
        if (mViewPortHandler == null) {
            return 1f;
        }
        return mViewPortHandler.getScaleY();
    }

    public float getLowestVisibleX() {
        return Math.max(mXAxis.mAxisMinimum, getTransformer(YAxis.AxisDependency.LEFT).valueForPixelX(mViewPortHandler.contentLeft()));
    }

    public float getHighestVisibleX() {
        return Math.min(mXAxis.mAxisMaximum, getTransformer(YAxis.AxisDependency.LEFT).valueForPixelX(mViewPortHandler.contentRight()));
    }

    // ---- parts and settings ----

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        mXAxisRenderer = xAxisRenderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    /** Width in dp. */
    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }
}
