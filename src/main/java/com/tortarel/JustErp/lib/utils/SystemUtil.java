/*
 * Reads the app's version, device build fields and brand, and watches window layout to report when
 * the soft keyboard shows or hides. The version getters share packageInfo, which turns any lookup
 * failure into null, so callers get "" or 0 instead of an exception.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 系统和应用信息
 */
public class SystemUtil {

    public interface OnSoftKeyBoardVisibleListener {
        void onSoftKeyBoardVisible(boolean visible);
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 应用版本名，例如 "3.1.1"；取不到时为 ""
     */
    public static String getAPPVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // A package with no versionName also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号；取不到时为 0
     */
    public static int getAPPVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本，例如 "10"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 不是魅族手机
     */
    public static boolean isNotMeizu() {
        // Null build fields count as empty. The match is a case-insensitive substring test on
        // either manufacturer or brand.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return !manufacturer.contains("meizu") && !brand.contains("meizu");
    }

    /**
     * Calls the listener each time the soft keyboard shows or hides, judged by how much of the
     * window the visible area has lost (more than a quarter means shown).
     */
    public static void addOnSoftKeyBoardVisibleListener(Activity activity, final OnSoftKeyBoardVisibleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Each listener keeps its own state, starting at hidden, so only changes are reported
            // and a first layout without a keyboard calls nothing.
            private boolean lastVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // rect.bottom is the bottom of the visible area; the gap between it and the view
                // height is the covered part.
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight();
                // Before the first layout the height is 0, which would make the quarter test
                // meaningless.
                if (height <= 0) {
                    return;
                }
                // With a height of 2000 pixels, the keyboard counts as shown once more than 500
                // pixels are covered.
                boolean visible = (height - rect.bottom) > height / 4;
                if (visible != lastVisible) {
                    lastVisible = visible;
                    listener.onSoftKeyBoardVisible(visible);
                }
            }
        });
    }
}
