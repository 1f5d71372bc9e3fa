/*
 * getDeviceId checks an in-memory cache, then SharedPreferences. It computes a new ID only when
 * both are empty, so after the first call in an install the stored value is reused until it is
 * cleared.
 */
package com.braletro.app.lib.utils.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.braletro.app.lib.utils.JstUtilManager;

import java.util.UUID;

/**
 * 设备 ID：优先用系统的 ANDROID_ID，取不到（或是已知的无效值）时用随机 UUID。
 * 第一次算出后保存在本地，之后一直返回同一个值。JstUtilManager 未初始化时返回空串。
 */
public final class DeviceIDUtil {

    private static final String SP_NAME = "jst_device_id";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * 部分设备上所有机器都返回的同一个 ANDROID_ID
     */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    private static String sDeviceId;

    private DeviceIDUtil() {
    }

    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        // This path caches nothing, so a call after JstUtilManager.init still computes the real
        // ID.
        if (!JstUtilManager.isInit()) {
            return "";
        }
        Context context = JstUtilManager.getContext();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = readAndroidId(context);
            if (TextUtils.isEmpty(id)) {
                // 32 hex characters once the dashes are removed.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            // apply writes asynchronously, and the static cache covers later calls in this
            // process.
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        sDeviceId = id;
        return id;
    }

    @SuppressLint("HardwareIds")
    private static String readAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty value or the known shared value counts as unavailable, which sends the
            // caller to the UUID.
            if (TextUtils.isEmpty(androidId) || INVALID_ANDROID_ID.equals(androidId)) {
                return null;
            }
            return androidId;
        } catch (Exception e) {
            return null;
        }
    }
}
