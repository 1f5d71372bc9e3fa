/*
 * Single entry point for the debug overlay. start and stop send an action Intent to
 * FloatMonkService. hide and show are forwarded to the FloatCallBack registered last, and do
 * nothing until one is registered.
 */
package com.talnoto;

import android.content.Context;
import android.content.Intent;

import com.talnoto.service.FloatMonkService;

/**
 * 调试悬浮窗的控制入口：启动/停止悬浮窗服务，隐藏/显示悬浮窗。
 */
public class FloatActionController {

    public static final String ACTION_SHOW_DEBUG_ON = "com.tortarel.pda.show_debug_on";
    public static final String ACTION_SHOW_DEBUG_OFF = "com.tortarel.pda.show_debug_off";

    private FloatCallBack mFloatCallBack;

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches Holder.
     */
    private static class Holder {
        private static final FloatActionController INSTANCE = new FloatActionController();
    }

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 启动悬浮窗服务并显示悬浮窗
     */
    public void startMonkServer(Context context) {
        Intent intent = new Intent(context, FloatMonkService.class);
        intent.setAction(ACTION_SHOW_DEBUG_ON);
        context.startService(intent);
    }

    /**
     * 移除悬浮窗并停止服务
     */
    public void stopMonkServer(Context context) {
        Intent intent = new Intent(context, FloatMonkService.class);
        intent.setAction(ACTION_SHOW_DEBUG_OFF);
        // Stopping also goes through startService with the OFF action, which starts the service
        // first if it is not running.
        context.startService(intent);
    }

    /**
     * 服务创建时登记自己，之后的 hide/show 交给它
     */
    public void registerCallLittleMonk(FloatCallBack callBack) {
        // Only one callback is kept, and a new registration replaces the old one.
        mFloatCallBack = callBack;
    }

    public void hide() {
        if (mFloatCallBack != null) {
            mFloatCallBack.hide();
        }
    }

    public void show() {
        if (mFloatCallBack != null) {
            mFloatCallBack.show();
        }
    }
}
