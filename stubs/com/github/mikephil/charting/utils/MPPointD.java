// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// a plain double point (values or pixels returned by the Transformer).
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointD getInstance(double x, double y) {
        return new MPPointD(x, y);
    }

    public static void recycleInstance(MPPointD instance) {
        // nothing is pooled in the stand-in
    }
}
