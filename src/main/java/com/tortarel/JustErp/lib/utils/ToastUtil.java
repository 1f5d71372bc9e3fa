/*
 * Shows toasts: show delegates to the singleton in the com subpackage and ignores its context,
 * while showLong keeps a single long toast on screen.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {

        com.tortarel.JustErp.lib.utils.com.ToastUtil.getInstance().showToast(msg);
    }

    private static Toast toast;

    public static void showLong(final Context context, final String msg) {
        // Cancelling the previous toast makes the new message replace it instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();

    }
}
