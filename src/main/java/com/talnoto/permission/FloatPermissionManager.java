/*
 * Checks and requests the draw-over-other-apps permission through a lazily created singleton.
 * applyFloatWindow cannot wait for the user's answer. It opens the settings page for this package
 * and returns false at once, so only a later checkPermission sees the grant.
 */
package com.talnoto.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限（在其他应用上层显示）。
 */
public class FloatPermissionManager {

    private static class Holder {
        private static final FloatPermissionManager INSTANCE = new FloatPermissionManager();
    }

    private FloatPermissionManager() {
    }

    public static FloatPermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 是否已有悬浮窗权限（Android 6.0 以下安装即授予）
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Settings.canDrawOverlays exists from API 23, which the version check above guarantees.
        return Settings.canDrawOverlays(context);
    }

    /**
     * 申请悬浮窗权限：已有权限时返回 true；没有时打开系统的授权页面并返回 false
     * （用户在那里授权后需重新操作）。
     */
    public boolean applyFloatWindow(Context context) {
        if (checkPermission(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context such as a service requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // A device without this settings screen throws ActivityNotFoundException, which lands
            // here.
            e.printStackTrace();
        }
        return false;
    }
}
