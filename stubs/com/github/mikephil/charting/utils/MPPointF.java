// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// a plain float point (used as a label anchor and as a marker offset).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    public static void recycleInstance(MPPointF instance) {
        // nothing is pooled in the stand-in
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
