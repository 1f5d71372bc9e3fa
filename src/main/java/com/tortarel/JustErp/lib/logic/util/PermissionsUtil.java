/*
 * Checks and requests Android external storage access for an activity: checkWritePermission
 * reports only whether write access is granted, and requestWritePremission asks for read and write
 * in a single system request.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * 存储权限工具类
 */
public class PermissionsUtil {
    public static final int REQUEST_EXTERNAL_STORAGE = 111;
    /**
     * Read and write are requested together, while checkWritePermission tests only the write
     * entry.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * 检查是否有写入文件权限
     *
     * @param activity
     * @return true,已经获取  false,未获取
     */
    public static boolean checkWritePermission(Activity activity) {
        boolean writePermission = false;
        try {
            // Any exception from the check leaves writePermission false, so a failed check reads
            // as not granted.
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                writePermission = true;
            }
        } catch (Exception ex) {
        }
        return writePermission;
    }

    /**
     * 申请写入文件权限
     *
     * @param activity
     */
    public static void requestWritePremission(Activity activity) {
        // The answer arrives later in the activity's permission result callback, tagged with
        // request code 111.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, PermissionsUtil.REQUEST_EXTERNAL_STORAGE);
    }
}
