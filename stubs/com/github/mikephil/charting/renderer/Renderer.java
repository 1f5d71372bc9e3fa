// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting), not the real library:
// the base of the parts that draw a chart: they know the viewport.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {

    protected ViewPortHandler mViewPortHandler;

    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
