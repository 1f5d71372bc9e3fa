/*
 * Event payload: an event code from the constants below, plus an arbitrary attached object.
 */
package com.tortarel.juhuotong.model;

public class MessageEvent {
    public static final int NOTIFY_PEIDAN = 3;//部分选货 全部选货 不选货
    public static final int NOTIFY_PEIHUO = 4;//批量配货

    public static final int NOTIFY_PRINT_SETTING = 80; //打印设置

    public int eventIndex;
    public Object object;
}
