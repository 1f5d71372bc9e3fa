/*
 * Wraps android.util.Log. Debug and info lines appear only while JstNet.isDebug() is true, while
 * warnings and errors always appear. String.valueOf turns a null message into the text null.
 */
package com.tortarel.common_http.util.tools;

import android.util.Log;

import com.tortarel.common_http.JstNet;

/**
 * 网络库日志：d/i 只在 JstNet 调试模式下输出，w/e 总是输出。
 */
public final class Logs {

    private Logs() {
    }

    public static void d(String tag, String msg) {
        if (JstNet.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (JstNet.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
