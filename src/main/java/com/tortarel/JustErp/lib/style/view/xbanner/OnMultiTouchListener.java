package com.tortarel.JustErp.lib.style.view.xbanner;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports a double tap on the view (two taps within the double-tap timeout).
 * Touches still reach the view's own handling.
 */
public class OnMultiTouchListener implements View.OnTouchListener {
    private final DoubleClickCallback callback;
    private long lastUpTime = 0;

    public OnMultiTouchListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            long now = event.getEventTime();
            if (lastUpTime > 0 && now - lastUpTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastUpTime = 0;
                if (callback != null) {
                    callback.onDoubleClick(v);
                }
            } else {
                lastUpTime = now;
            }
        }
        return false;
    }

    public interface DoubleClickCallback {
        void onDoubleClick(View v);
    }
}
