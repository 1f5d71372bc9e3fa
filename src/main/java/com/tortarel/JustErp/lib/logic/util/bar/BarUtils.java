/*
 * Sets up an activity's status bar so the page draws under it, with a colour and icon shade chosen
 * by API level, and reads the system status bar height in pixels so layouts can pad for it.
 */
package com.tortarel.JustErp.lib.logic.util.bar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class BarUtils {

    /**
     * Lets the page draw under the status bar.
     *
     * @param useThemeStatusBarColor   true 用主题的 colorPrimary 作状态栏颜色，false 为透明
     * @param withoutUseStatusBarColor true 保持浅色图标，false 在 6.0 以上用深色图标（浅色背景页面）
     */
    public static void setStatusBar(Activity activity, boolean useThemeStatusBarColor, boolean withoutUseStatusBarColor) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // These flags let content extend under the status bar while keeping insets stable;
            // setSystemUiVisibility replaces all current flags here.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // The colour set below takes effect only when the translucent flag is off and the
            // window draws system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (useThemeStatusBarColor) {
                window.setStatusBarColor(getThemeColor(activity));
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below 5.0 the bar colour cannot be set, so the bar is only made translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !withoutUseStatusBarColor) {
            View decorView = window.getDecorView();
            // OR-ing onto the current flags keeps the layout flags set above; this runs only on
            // 6.0 and up when withoutUseStatusBarColor is false.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int getThemeColor(Context context) {
        // Reads colorPrimary from the activity's theme and falls back to transparent when it is
        // undefined; the array is recycled in finally even if reading throws.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        try {
            return array.getColor(0, Color.TRANSPARENT);
        } finally {
            array.recycle();
        }
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
