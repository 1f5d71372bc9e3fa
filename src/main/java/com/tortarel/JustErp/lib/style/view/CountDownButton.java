package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button for "send code": start() disables it and counts down once a second, showing the seconds
 * left; at the end, or after setTime(0), the original label comes back and it is enabled again.
 */
public class CountDownButton extends AppCompatButton {
    private long totalTime = 60000;
    private long interval = 1000;
    private CountDownTimer timer;
    private CharSequence defaultText;
    private long endTime;
    private boolean resumeOnAttach;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultText = getText();
    }

    /**
     * Length of the next countdown in milliseconds.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void start() {
        startTimer(totalTime);
    }

    /**
     * Restarts the running countdown with this many milliseconds left; 0 or less ends it now.
     */
    public void setTime(long time) {
        if (time <= 0) {
            stop();
        } else {
            startTimer(time);
        }
    }

    /**
     * Stops the countdown for good; the owning screen calls it from onDestroy.
     */
    public void onDestroyed() {
        cancelTimer();
    }

    private void startTimer(long time) {
        cancelTimer();
        if (timer == null && defaultText == null) {
            defaultText = getText();
        }
        setEnabled(false);
        endTime = SystemClock.elapsedRealtime() + time;
        timer = new CountDownTimer(time, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        setText((time / 1000) + "秒后重新获取");
        timer.start();
    }

    private void stop() {
        cancelTimer();
        setText(defaultText);
        setEnabled(true);
    }

    private void cancelTimer() {
        resumeOnAttach = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        boolean running = timer != null;
        cancelTimer();
        resumeOnAttach = running;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            setTime(endTime - SystemClock.elapsedRealtime());
        }
    }
}
