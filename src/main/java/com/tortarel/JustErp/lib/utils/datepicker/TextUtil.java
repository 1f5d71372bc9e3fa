/*
 * A single static check that treats whitespace-only text like null, so "  " counts as empty.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

/**
 * 文本判空
 */
public class TextUtil {
    /**
     * null 或去掉空白后为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
