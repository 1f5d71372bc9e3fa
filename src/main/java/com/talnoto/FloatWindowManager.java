/*
 * Manages one debug overlay view in static fields. createFloatWindow builds window parameters and
 * adds a FloatLayout through WindowManager. hide and show toggle its visibility, tracked by
 * mHasShown. removeFloatWindowManager detaches the view and resets state so a later create starts
 * fresh.
 */
package com.talnoto;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talnoto.view.FloatLayout;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试悬浮窗：把 FloatLayout 作为系统悬浮窗加到屏幕左上方，可隐藏、显示、移除。
 * mDataList 保存最近收到的网络请求记录（FloatLayout 写入，DebugInfoActivity 展示）。
 */
public class FloatWindowManager {

    /**
     * 最近的网络请求记录，新的在前
     */
    public static List<NetWorkEvent> mDataList = new ArrayList<>();

    private static FloatLayout mFloatLayout;
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams mParams;
    /**
     * True while the layout is attached and visible. hide and show consult it to skip redundant
     * changes.
     */
    private static boolean mHasShown;

    /**
     * 创建悬浮窗（已存在时不重复创建），创建后即显示
     */
    public static void createFloatWindow(Context context) {
        // Repeat calls do nothing while a layout exists, so at most one overlay is added.
        if (mFloatLayout != null) {
            return;
        }
        // The application context keeps the static view from holding on to an activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays, and older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and the soft keyboard stay with the app underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = new FloatLayout(appContext);
        mFloatLayout.setParams(mParams);
        try {
            mWindowManager.addView(mFloatLayout, mParams);
            mHasShown = true;
        } catch (RuntimeException e) {
            // 没有悬浮窗权限时系统拒绝添加
            e.printStackTrace();
            // Clearing the reference lets a later call try again, e.g. after the permission is
            // granted.
            mFloatLayout = null;
        }
    }

    /**
     * 移除悬浮窗
     */
    public static void removeFloatWindowManager() {
        if (mFloatLayout != null && mWindowManager != null) {
            try {
                if (mFloatLayout.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatLayout);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // State is reset even when removal threw, so the next create builds a new layout.
        mFloatLayout = null;
        mHasShown = false;
    }

    public static void hide() {
        if (mFloatLayout != null && mHasShown) {
            mFloatLayout.setVisibility(View.GONE);
        }
        mHasShown = false;
    }

    public static void show() {
        if (mFloatLayout != null && !mHasShown) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
        // Mirrors whether a layout exists, so with none, show leaves the state false.
        mHasShown = mFloatLayout != null;
    }
}
