/*
 * Click listener that passes a click on to onMultiClick only when at least 500 ms have passed
 * since the last click it let through.
 */
package com.tortarel.common_base.listener;

import android.view.View;

/**
 * short： 防止快速点击多次点击事件 ，多次回调，点击间隔时间500ms以内
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    //两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        long delayTime = currentTime - lastClickTime;
        // Dropped clicks leave lastClickTime as it was, and the first click always passes because
        // lastClickTime starts at 0.
        if (delayTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
