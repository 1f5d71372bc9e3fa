/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;

/**
 * 视图尺寸工具
 */
public class ViewUtil {
    /**
     * dp 转像素（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
