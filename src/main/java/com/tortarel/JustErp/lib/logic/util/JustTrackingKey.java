package com.tortarel.JustErp.lib.logic.util;

/**
 * 埋点事件名
 */
public class JustTrackingKey {
    /**
     * 点击事件
     */
    public static final String event_click = "click";
}
