/*
 * Reads the distribution channel from the manifest meta-data named META_CHANNEL through the
 * package manager, falling back to DEFAULT_CHANNEL. A value that is found is cached in sChannel.
 * The fallback is not cached, so each call re-reads the manifest until a value appears.
 */
package com.tortarel.jht.basemodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortarel.common_base.base.BaseApplication;

/**
 * 渠道：读取清单 application 下 meta-data UMENG_CHANNEL 的值，没有配置时为 DEFAULT_CHANNEL。
 */
public final class ChannelUtils {

    public static final String META_CHANNEL = "UMENG_CHANNEL";
    public static final String DEFAULT_CHANNEL = "official";

    private static String sChannel;

    private ChannelUtils() {
    }

    public static synchronized String getChannel() {
        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }
        String channel = null;
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    // get is used instead of getString because a numeric meta-data value is stored
                    // as a number; String.valueOf turns 1001 into the text 1001.
                    Object value = metaData.get(META_CHANNEL);
                    if (value != null) {
                        channel = String.valueOf(value);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup is for the app's own package; on failure the stack trace is printed
                // and the default is returned.
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(channel)) {
            return DEFAULT_CHANNEL;
        }
        sChannel = channel;
        return channel;
    }
}
