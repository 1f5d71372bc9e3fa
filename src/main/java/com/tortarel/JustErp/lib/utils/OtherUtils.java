package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * 其它工具
 */
public class OtherUtils {
    /**
     * The system User-Agent: the WebView one when a context is given, else the http.agent
     * property, else one built from the build info ("Dalvik/2.1.0 (Linux; U; Android 9; MODEL)").
     */
    public static String getUserAgent(Context context) {
        String ua = null;
        if (context != null) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                ua = null;
            }
        }
        if (ua == null || ua.length() == 0) {
            ua = System.getProperty("http.agent");
        }
        if (ua == null || ua.length() == 0) {
            ua = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return ua;
    }
}
