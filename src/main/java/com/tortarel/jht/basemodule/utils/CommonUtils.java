/*
 * Hides the soft keyboard and drops focus. The target is the given view, else the focused view,
 * else the window's decor view.
 */
package com.tortarel.jht.basemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 通用工具。
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 收起软键盘并让 view 失去焦点。view 为 null 时用 activity 当前获得焦点的 view。
     */
    public static void closeKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        }
        if (target == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the target's window token, so any view attached to the same
            // window serves.
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        target.clearFocus();
    }
}
