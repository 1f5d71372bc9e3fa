/*
 * Names the current network type as one of the NET_ constants. getNetTypeFormat asks
 * ConnectivityManager for the active network and maps Wi-Fi and Ethernet directly. A mobile
 * network's subtype goes to mobileType, which groups the TelephonyManager radio technologies into
 * 2G through 5G. getInstance lazily creates one stateless instance.
 */
package com.braletro.app.lib.utils.platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型。
 */
public class NetUtil {

    public static final String NET_NONE = "NONE";
    public static final String NET_WIFI = "WIFI";
    public static final String NET_2G = "2G";
    public static final String NET_3G = "3G";
    public static final String NET_4G = "4G";
    public static final String NET_5G = "5G";
    public static final String NET_ETHERNET = "ETHERNET";
    public static final String NET_UNKNOWN = "UNKNOWN";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NetUtil sInstance;

    private NetUtil() {
    }

    public static NetUtil getInstance() {
        if (sInstance == null) {
            synchronized (NetUtil.class) {
                // The second null check inside the lock keeps two racing threads from both
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new NetUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 当前网络类型的文字：NONE、WIFI、2G、3G、4G、5G、ETHERNET 或 UNKNOWN。
     */
    public String getNetTypeFormat(Context context) {
        // With no context or no ConnectivityManager the type cannot be known, which is reported as
        // UNKNOWN rather than NONE.
        if (context == null) {
            return NET_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NET_UNKNOWN;
        }
        NetworkInfo info;
        try {
            // Throws SecurityException without the ACCESS_NETWORK_STATE permission, and that case
            // also gives UNKNOWN.
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NET_UNKNOWN;
        }
        // A network that exists but is not connected, e.g. one still connecting, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                // Other transports such as Bluetooth or VPN come here as UNKNOWN.
                return NET_UNKNOWN;
        }
    }

    private String mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_5G;
            // Unlisted subtypes, including NETWORK_TYPE_UNKNOWN, give UNKNOWN.
            default:
                return NET_UNKNOWN;
        }
    }
}
