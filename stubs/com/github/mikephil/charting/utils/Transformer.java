// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// turns chart values into pixels and back, for the value range of one axis and the viewport's
// current zoom and scroll.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private float mXChartMin = 0f;
    private float mDeltaX = 1f;
    private float mYChartMin = 0f;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /** Sets the value range shown over the whole (unzoomed) content area. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX == 0f ? 1f : deltaX;
        mDeltaY = deltaY == 0f ? 1f : deltaY;
        mYChartMin = yChartMin;
    }

    public float pixelForX(float x) {
        ViewPortHandler h = mViewPortHandler;
        return h.contentLeft() + h.getTransX() + (x - mXChartMin) / mDeltaX * h.contentWidth() * h.getScaleX();
    }

    public float pixelForY(float y) {
        ViewPortHandler h = mViewPortHandler;
        return h.contentBottom() + h.getTransY() - (y - mYChartMin) / mDeltaY * h.contentHeight() * h.getScaleY();
    }

    public float valueForPixelX(float px) {
        ViewPortHandler h = mViewPortHandler;
        float width = h.contentWidth() * h.getScaleX();
        if (width == 0f) {
            return mXChartMin;
        }
        return mXChartMin + (px - h.contentLeft() - h.getTransX()) / width * mDeltaX;
    }

    public float valueForPixelY(float py) {
        ViewPortHandler h = mViewPortHandler;
        float height = h.contentHeight() * h.getScaleY();
        if (height == 0f) {
            return mYChartMin;
        }
        return mYChartMin + (h.contentBottom() + h.getTransY() - py) / height * mDeltaY;
    }

    /** Replaces each x/y value pair in pts with its pixel position. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pixelForX(pts[i]);
            pts[i + 1] = pixelForY(pts[i + 1]);
        }
    }

    public MPPointD getPixelForValues(float x, float y) {
        return MPPointD.getInstance(pixelForX(x), pixelForY(y));
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        return MPPointD.getInstance(valueForPixelX(x), valueForPixelY(y));
    }
}
