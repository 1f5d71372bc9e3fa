/*
 * Dims a view to 0.4 opacity when disabled and restores full opacity when enabled; null views are
 * ignored.
 */
package com.tortarel.juhuotong.util;

import android.view.View;

public class PermissionUtil {
    public static float DISABLEALAPH = 0.4f;
    public static float ENABLEALAPH = 1f;

    public static void setAlaph(View view,boolean enable){
        if (view != null) {
            view.setAlpha(enable ? ENABLEALAPH : DISABLEALAPH);
        }
    }
}
