package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.jaltador.small.Small;

/**
 * 当前网络类型
 */
public class NetWifiUtils {
    /**
     * "WIFI"、"MOBILE"（加子类型，如 "MOBILE LTE"）或 "无网络"
     */
    public static String getNetWorkType() {
        Context context = Small.getContext();
        if (context == null) {
            return "无网络";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String sub = info.getSubtypeName();
            return sub == null || sub.length() == 0 ? "MOBILE" : "MOBILE " + sub;
        }
        return info.getTypeName();
    }
}
