/*
 * Keeps one process-wide list of open activities in the order they were added, so index 0 is the
 * oldest. Each delete method walks the list from the top down, removes each chosen entry and
 * finishes it unless it is already finishing. isExistApp records that exit ran, and add resets it
 * to false.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈：BaseActivity 创建时加入、销毁时移除，用于一次关闭多个页面
 */
public class ActivityManagerTool {
    private static ActivityManagerTool activityManager;
    private final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 用户是否已退出应用（exit 后为 true）
     */
    public boolean isExistApp = false;

    private ActivityManagerTool() {
    }

    public static synchronized ActivityManagerTool getActivityManager() {
        if (activityManager == null) {
            activityManager = new ActivityManagerTool();
        }
        return activityManager;
    }

    public void add(Activity activity) {
        // Null and duplicates are ignored, so each activity appears at most once.
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
        isExistApp = false;
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭除栈底（首页）以外的所有页面
     */
    public void delNotBottomActivity() {
        // The loop stops before index 0, so the oldest activity survives. Removing from the end
        // keeps the lower indices valid during the loop.
        for (int i = activityList.size() - 1; i > 0; i--) {
            finish(activityList.remove(i));
        }
    }

    /**
     * Closes every screen whose class name contains neither "Main" nor "Wms" (the home and WMS
     * entry screens stay).
     */
    public void delNotMainOrWmsActivity() {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            String name = activityList.get(i).getClass().getSimpleName();
            // "Main" is matched with its exact case and "wms" in any case, so MainActivity and
            // WmsHomeActivity both stay.
            if (!name.contains("Main") && !name.toLowerCase().contains("wms")) {
                finish(activityList.remove(i));
            }
        }
    }

    /**
     * 关闭所有页面
     */
    public void finishAllActivity() {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            finish(activityList.remove(i));
        }
    }

    /**
     * 退出应用：关闭所有页面
     */
    public void exit() {
        finishAllActivity();
        isExistApp = true;
    }

    private static void finish(Activity activity) {
        // Activities that are already finishing are skipped, so finish is not called on them
        // again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
