/*
 * Wall-clock time from System.currentTimeMillis, written as plain decimal digits.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

/**
 * 日期选择器用的时间工具
 */
public class DateUtil {
    /**
     * 当前毫秒数（文本）
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
