/*
 * Long press and drag happen in two phases. dispatchTouchEvent sees every event: it records the
 * down point and cell and schedules longPressRunnable after the system long-press timeout, and
 * moving past the touch slop or lifting the finger cancels it. When the runnable fires, isDrag
 * turns on. onInterceptTouchEvent then takes events away from the child views, and onTouchEvent
 * turns moves into onChange calls until up or cancel ends the drag.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * GridView whose items can be reordered: a long press picks an item up, and each time the finger
 * moves over another item the listener gets onChange(from, to) so the adapter can move it.
 * While dragging, the enclosing RecyclerView does not steal the touch.
 */
public class DragGridView extends GridView {
    /**
     * Adapter position of the dragged item; it follows the finger as the finger crosses cells.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private boolean isDrag = false;
    private float downX, downY;
    private final int touchSlop;
    private RecyclerView mRecycleView;
    private OnChanageListener onChanageListener;
    private View dragView;
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragPosition != AdapterView.INVALID_POSITION) {
                isDrag = true;
                // Positions count from the start of the adapter and children from the first
                // visible cell, hence the subtraction: position 7 with first visible 4 is child 3.
                dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                if (dragView != null) {
                    dragView.setAlpha(0.5f);
                }
                // From here on, neither the parent nor the RecyclerView intercepts moves, so
                // moving the finger drags the item instead of scrolling.
                requestParentsDisallow(true);
            }
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmRecycleView(RecyclerView recycleView) {
        this.mRecycleView = recycleView;
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChanageListener = listener;
    }

    private void requestParentsDisallow(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
        if (mRecycleView != null) {
            // Set separately for a RecyclerView that may not be the direct parent.
            mRecycleView.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragPosition = pointToPosition((int) downX, (int) downY);
                // Cancels any timer left from an earlier press before a new one starts.
                removeCallbacks(longPressRunnable);
                if (dragPosition != AdapterView.INVALID_POSITION) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging has started, moves cancel nothing. Before that, moving more than
                // the slop on either axis means a scroll or swipe, not a long press.
                if (!isDrag && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDrag) {
            // Taking the events here sends ACTION_CANCEL to the child that had them and routes the
            // rest to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDrag) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    // Reports only a move onto a different valid cell. Dragging from 2 over 3 and
                    // then 4 gives onChange(2, 3) and then onChange(3, 4), because dragPosition
                    // follows the finger; the listener is expected to move the item so the
                    // positions match again.
                    if (to != AdapterView.INVALID_POSITION && to != dragPosition) {
                        if (onChanageListener != null) {
                            onChanageListener.onChange(dragPosition, to);
                        }
                        dragPosition = to;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    break;
            }
            // Every event is consumed while dragging, so the grid neither scrolls nor clicks.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void stopDrag() {
        isDrag = false;
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
        // Every visible child is reset to full opacity, not only dragView.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
        dragPosition = AdapterView.INVALID_POSITION;
        // Hands touch interception back to the parents.
        requestParentsDisallow(false);
    }

    public interface OnChanageListener {
        void onChange(int from, int to);
    }
}
