/*
 * Stand-in for XUtil's AppUtils (com.xuexiang.xutil.app); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.xuexiang.xutil.app;

import android.app.Application;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /** versionName of the running app, "" when it cannot be read. */
    public static String getAppVersionName() {
        Application app = currentApplication();
        if (app == null) {
            return "";
        }
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The process's Application (XUtil keeps the one given to its init; nothing here calls that). */
    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
