/*
 * Answers questions about the app's own processes through the ActivityManager and PackageManager
 * system services. isMainProcess ties the parts together: it takes the current PID, looks up the
 * process name the package manager records for the application, and asks isPidOfProcessName
 * whether the running-process list pairs that PID with that name.
 */
package com.braletro.app.lib.utils.platform;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 获取安卓程序运行的进程相关方法。
 */
public class ProcessUtil {
    /**
     * 获取正在运行的程序
     */
    public static List<RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return mActivityManager.getRunningAppProcesses();
    }

    /**
     * 判断PID和程序名是否相同
     */
    public static boolean isPidOfProcessName(Context mContext, int pid, String processName) {
        // A null name can never match, so the system service is not queried.
        if (processName == null)
            return false;
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo appInfo : mActivityManager.getRunningAppProcesses()) {
            // The first entry with the PID decides the result; a PID absent from the list gives
            // false.
            if (appInfo.pid == pid) {
                if (appInfo.processName.equals(processName))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * 获取主进程的名称，通常为应用的包名
     *
     * @throws PackageManager.NameNotFoundException
     */
    public static String getMainProcessName(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 requests no extra data; NameNotFoundException propagates to the caller.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName;
    }

    /**
     * 判断是否是主进程
     *
     * @param context 一般使用Application来做实参
     */
    public static boolean isMainProcess(Context context) throws PackageManager.NameNotFoundException {
        int pid = android.os.Process.myPid();
        return isPidOfProcessName(context, pid, getMainProcessName(context));
    }
}
