/*
 * Reads the display size in pixels once, when the singleton is built on the first getInstance
 * call. Later calls ignore their context argument, and the values stay those read at that first
 * call.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtil {
    private static ScreenUtil instance;
    private final int screenWidth;
    private final int screenHeight;

    private ScreenUtil(Context context) {
        // A null context falls back to the system Resources' display metrics.
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static synchronized ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
