/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    /** dp to pixels at the screen's density. */
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
