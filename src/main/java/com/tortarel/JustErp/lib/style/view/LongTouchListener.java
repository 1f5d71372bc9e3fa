package com.tortarel.JustErp.lib.style.view;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for +/- buttons. A short tap passes through as a normal click. Holding the button
 * calls onSelfGrowth repeatedly (every 100 ms after the long-press delay) until the finger lifts
 * or onSelfGrowth returns false; that held gesture then does not also click.
 */
public abstract class LongTouchListener implements View.OnTouchListener {
    private static final long REPEAT_INTERVAL = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View touchedView;
    private boolean repeating = false;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedView == null) {
                return;
            }
            repeating = true;
            if (onSelfGrowth(touchedView)) {
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = v;
                repeating = false;
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, ViewConfiguration.getLongPressTimeout());
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                touchedView = null;
                if (repeating) {
                    repeating = false;
                    v.setPressed(false);
                    return true;
                }
                return false;
            default:
                return repeating;
        }
    }

    /**
     * One step of the held button; return false to stop repeating.
     */
    public abstract boolean onSelfGrowth(View view);
}
