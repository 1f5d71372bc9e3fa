/*
 * Lets the controller reach the overlay's host without depending on the service type.
 */
package com.talnoto;

/**
 * 悬浮窗的宿主（FloatMonkService）实现，FloatActionController 通过它隐藏、显示悬浮窗。
 */
public interface FloatCallBack {

    void hide();

    void show();

    /**
     * 引导用户（如去开启悬浮窗权限），type 由调用方约定
     */
    void guideUser(int type);
}
