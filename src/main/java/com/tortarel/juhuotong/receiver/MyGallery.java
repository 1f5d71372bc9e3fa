/*
 * Turns each fling into a single left or right key press, so the gallery moves by exactly one page
 * however fast the swipe is.
 */
package com.tortarel.juhuotong.receiver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 引导页画廊：一次滑动只翻一页。
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A fling moves one page left or right instead of scrolling by its velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        // A finger moving right (end x greater than start x) goes to the previous page; a missing
        // event or a leftward swipe goes to the next one.
        if (e1 != null && e2 != null && e2.getX() > e1.getX()) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // Gallery's own key handling moves the selection by one item; the key event itself is
        // passed as null.
        onKeyDown(keyCode, null);
        // The fling always counts as handled, so the default velocity scrolling never runs.
        return true;
    }
}
