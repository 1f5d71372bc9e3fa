/*
 * Hides the soft keyboard when a touch starts outside the focused text field. It does this by
 * inserting a FrameLayout between the activity's content frame and its root view, and that layer
 * checks each touch before passing it on. init must run after the content view exists, because it
 * moves that view into the new layer.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 点击输入框以外的地方时收起软键盘
 */
public class HideUtil {

    /**
     * Wraps the activity's content in a layer that watches touches. Call it after setContentView.
     */
    public static void init(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Returns early when there is nothing to wrap or the view is already wrapped, so calling
        // init twice adds no second layer.
        if (content == null || content.getChildCount() == 0 || content.getChildAt(0) instanceof HideLayout) {
            return;
        }
        View child = content.getChildAt(0);
        content.removeView(child);
        HideLayout layout = new HideLayout(activity);
        // The moved view keeps its own layout params inside the new layer.
        layout.addView(child, child.getLayoutParams());
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class HideLayout extends FrameLayout {
        private final Activity activity;

        HideLayout(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Only the initial finger-down is checked, so a drag that leaves the field does not
            // close the keyboard.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View focus = activity.getCurrentFocus();
                if (focus instanceof EditText && !isTouchInView(focus, ev)) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
            // The event is always passed on, so the tapped view still receives the touch and this
            // layer never consumes it.
            return super.dispatchTouchEvent(ev);
        }

        private static boolean isTouchInView(View view, MotionEvent ev) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
    }
}
