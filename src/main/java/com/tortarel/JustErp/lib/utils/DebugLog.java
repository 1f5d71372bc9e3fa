/*
 * Logs at error or info level with a tag that names the calling class and method.
 */
package com.tortarel.JustErp.lib.utils;

import android.util.Log;

/**
 * 调试日志，标签为调用处的类名和方法名
 */
public class DebugLog {

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 2) {
            // Index 0 is tag() and index 1 is e or i, so index 2 is their caller; for example
            // com.a.Foo.bar gives the tag "Foo.bar".
            StackTraceElement caller = trace[2];
            String className = caller.getClassName();
            return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
        }
        return "DebugLog";
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag(), String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(tag(), String.valueOf(msg));
    }
}
