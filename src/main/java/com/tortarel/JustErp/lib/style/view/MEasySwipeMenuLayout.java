package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

/**
 * EasySwipeMenuLayout that carries a caller object and tells a listener, with that object, each
 * time a touch on the row begins, before any swipe is handled.
 */
public class MEasySwipeMenuLayout extends EasySwipeMenuLayout {
    private Object object;
    private OnBeforeSwipeTouchListener onBeforeSwipeTouchListener;

    public MEasySwipeMenuLayout(Context context) {
        super(context);
    }

    public MEasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setOnBeforeSwipeTouchListener(OnBeforeSwipeTouchListener listener) {
        this.onBeforeSwipeTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onBeforeSwipeTouchListener != null) {
            onBeforeSwipeTouchListener.onBeforeSwipeTouch(object);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnBeforeSwipeTouchListener {
        void onBeforeSwipeTouch(Object object);
    }
}
