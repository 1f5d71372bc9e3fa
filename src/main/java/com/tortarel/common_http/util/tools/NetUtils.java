/*
 * Classifies the active network from ConnectivityManager into one of five string constants. It
 * returns none whenever the context, the service, the permission or a connected network is
 * missing. isConnected builds on getNetWork, so any result but none counts as connected, including
 * other.
 */
package com.tortarel.common_http.util.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortarel.common_http.JstNet;

/**
 * 网络状态。
 */
public final class NetUtils {

    public static final String NETWORK_NONE = "none";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_MOBILE = "mobile";
    public static final String NETWORK_ETHERNET = "ethernet";
    public static final String NETWORK_OTHER = "other";

    private NetUtils() {
    }

    /**
     * 当前网络类型：none、wifi、mobile、ethernet 或 other；未初始化 JstNet 时为 none。
     */
    public static String getNetWork() {
        Context context = JstNet.getContext();
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info;
        try {
            // Reading the active network needs the network-state permission; without it a
            // SecurityException is thrown and reported as none.
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NETWORK_NONE;
        }
        // A network that exists but is not yet connected is reported as none, not by its type.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            // Every other type constant, such as VPN or Bluetooth, falls into other.
            default:
                return NETWORK_OTHER;
        }
    }

    public static boolean isConnected() {
        return !NETWORK_NONE.equals(getNetWork());
    }
}
