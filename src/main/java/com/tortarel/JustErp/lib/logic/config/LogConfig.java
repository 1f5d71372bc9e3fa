package com.tortarel.JustErp.lib.logic.config;

/**
 * 日志上报配置
 */
public class LogConfig {
    /**
     * 是否启用日志上传
     */
    public static boolean enable = true;
    /**
     * Calls slower than this many milliseconds are written to the app log.
     */
    public static long timeOut = 3000;
    /**
     * 连续上传失败次数，上传成功后清零
     */
    public static int errCount = 0;
}
