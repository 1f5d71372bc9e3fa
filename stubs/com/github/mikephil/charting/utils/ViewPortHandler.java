// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// the chart's content area inside the view, and its zoom (scale) and scroll (translation).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    private float mScaleX = 1f;
    private float mScaleY = 1f;
    /** Horizontal shift of the content in pixels, from -(scaled width - width) to 0. */
    private float mTransX = 0f;
    /** Vertical shift of the content in pixels, from 0 to (scaled height - height). */
    private float mTransY = 0f;

    public void setChartDimens(float width, float height) {
        float offsetLeft = offsetLeft();
        float offsetTop = offsetTop();
        float offsetRight = offsetRight();
        float offsetBottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public boolean hasChartDimens() {
        return mChartHeight > 0 && mChartWidth > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
        limitTransAndScale();
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public MPPointF getContentCenter() {
        return MPPointF.getInstance(mContentRect.centerX(), mContentRect.centerY());
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /** Multiplies the current scale, keeping the content point under x/y (pixels) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // This applies the zoom to the handler at once. The library's zoom(scaleX, scaleY, x, y)
        // instead returns a new Matrix and leaves the viewport unchanged until that matrix is
        // refreshed into it.
        float newScaleX = Math.max(1f, mScaleX * scaleX);
        float newScaleY = Math.max(1f, mScaleY * scaleY);
        float fx = x - mContentRect.left;
        float fy = mContentRect.bottom - y;
        mTransX = fx - (fx - mTransX) * (newScaleX / mScaleX);
        mTransY = -(fy - (fy + mTransY) * (newScaleY / mScaleY));
        mScaleX = newScaleX;
        mScaleY = newScaleY;
        limitTransAndScale();
    }

    /** Moves the content by dx/dy pixels (positive dx shows what lies further left). */
    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        limitTransAndScale();
    }

    public void setTransX(float transX) {
        mTransX = transX;
        limitTransAndScale();
    }

    /**
     * Only the translation is clamped here. The library's limitTransAndScale also keeps the scale
     * between its minimum and maximum scale, whereas here the only bound is zoom's floor of 1.
     */
    public void limitTransAndScale() {
        float maxTransX = mContentRect.width() * (mScaleX - 1f);
        float maxTransY = mContentRect.height() * (mScaleY - 1f);
        mTransX = Math.min(0f, Math.max(-maxTransX, mTransX));
        mTransY = Math.max(0f, Math.min(maxTransY, mTransY));
    }

    public boolean isFullyZoomedOut() {
        return mScaleX <= 1f && mScaleY <= 1f;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsX(x) && isInBoundsY(y);
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        x = (float) ((int) (x * 100.f)) / 100.f;
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y;
    }

    public boolean isInBoundsBottom(float y) {
        y = (float) ((int) (y * 100.f)) / 100.f;
        return mContentRect.bottom >= y;
    }
}
