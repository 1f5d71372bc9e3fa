/*
 * Reads the system status bar height and makes an activity draw beneath a tinted or translucent
 * status bar, pushing one chosen view down by that height so it is not covered.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimen by name; an id of 0 means the device does not define
        // it, which gives the 0 result.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Draws the page under a status bar that is transparent apart from a black veil of alpha
     * (0-255), and moves needOffsetView down by the bar height so it is not covered.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        Window window = activity.getWindow();
        // From Lollipop on, the bar is coloured directly. The translucent flag is cleared so the
        // window's colour is shown instead of the system scrim, and the layout flags let content
        // extend under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // alpha 0 gives a fully clear bar; e.g. alpha 112 gives black at 112/255, about 44%
            // opacity.
            window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        } else {
            // Before Lollipop only the system translucent flag is available, so alpha has no
            // effect there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (needOffsetView != null) {
            ViewGroup.LayoutParams lp = needOffsetView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // Adds to the current margin, so each call pushes the view down again; a view
                // whose layout params carry no margins is left where it is.
                mlp.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(mlp);
            }
        }
    }
}
