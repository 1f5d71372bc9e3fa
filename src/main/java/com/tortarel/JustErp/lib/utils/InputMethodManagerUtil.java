/*
 * Uses reflection to set up to three hidden view fields of the input method manager to null when
 * they point at views of the given context.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 修复 InputMethodManager 持有已销毁页面导致的内存泄漏
 */
public class InputMethodManagerUtil {

    /**
     * Clears the input method manager's references to views of the destroyed context.
     */
    public static void fixInputManagerLeakFunc(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The fields are checked in this order. A field holding a view from another context ends
        // the loop, and the later fields are left unchanged.
        String[] fields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                // A null or non-view value is skipped, and the loop moves on to the next field.
                Object obj = field.get(imm);
                if (obj instanceof View) {
                    View view = (View) obj;
                    // Compared by identity, so only views created with this exact context are
                    // cleared.
                    if (view.getContext() == destContext) {
                        field.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable ignored) {
                // the field is not present on this Android version
            }
        }
    }
}
