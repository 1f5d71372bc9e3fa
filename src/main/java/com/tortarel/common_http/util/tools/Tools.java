/*
 * Builds device descriptors for request headers from Build fields, display metrics, a stored UUID
 * and the last known location. Anything that depends on JstNet.getContext() falls back to an empty
 * string before setup. The free-text descriptors pass through ascii so unusual characters from
 * Build cannot break a header line.
 */
package com.tortarel.common_http.util.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tortarel.common_http.JstNet;

import java.util.UUID;

/**
 * 设备与应用信息，用于请求头和 User-Agent。返回值只含可见 ASCII 字符，可直接放进请求头。
 */
public final class Tools {

    private static final String SP_NAME = "jst_net_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * Holds the UUID in memory once it is read or created; it is only touched inside the
     * synchronized getDeviceUUID.
     */
    private static String sDeviceUUID;

    private Tools() {
    }

    /**
     * 屏幕分辨率，如 1080*1920；未初始化 JstNet 时为空串。
     */
    public static String getScreenDescription() {
        Context context = JstNet.getContext();
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 手机描述：品牌 型号/Android 系统版本，如 Xiaomi MI 8/Android 10。
     */
    public static String getPhoneDescription() {
        return ascii(Build.BRAND + " " + Build.MODEL + "/Android " + Build.VERSION.RELEASE);
    }

    /**
     * 设备静态信息：系统|系统版本|API|厂商|型号|屏幕密度。
     */
    public static String getStaticDescription() {
        Context context = JstNet.getContext();
        // Without a context the density field is blank, leaving a trailing separator, for example
        // android|10|29|Xiaomi|MI 8|.
        String density = context == null ? "" : String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
        return ascii("android|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT + "|"
                + Build.MANUFACTURER + "|" + Build.MODEL + "|" + density);
    }

    /**
     * 本机安装后生成并保存的 UUID，卸载重装后会变。
     */
    public static synchronized String getDeviceUUID() {
        // Before setup, an empty string is returned and nothing is cached, so a later call after
        // setup still loads or creates the real UUID.
        if (sDeviceUUID != null) {
            return sDeviceUUID;
        }
        Context context = JstNet.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_DEVICE_UUID, null);
        // A missing or empty stored value is replaced by a random UUID. apply writes it
        // asynchronously, while the static cache serves later calls at once.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        sDeviceUUID = uuid;
        return uuid;
    }

    /**
     * 最近一次已知位置“经度,纬度”；没有定位权限或没有位置时为空串。
     */
    public static String getLocation() {
        Context context = JstNet.getContext();
        if (context == null) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "";
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the newest getTime wins: a fix at
            // time 2000 beats one at 1500.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return "";
        }
        if (best == null) {
            return "";
        }
        return best.getLongitude() + "," + best.getLatitude();
    }

    /**
     * 去掉请求头里不允许的字符（控制字符与非 ASCII）。
     */
    private static String ascii(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Keeps only 0x20 through 0x7E, so tabs and line breaks are dropped and Réno becomes
            // Rno.
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
