/*
 * Copies text to the system clipboard, using the legacy android.text.ClipboardManager below
 * Honeycomb and ClipData on later versions, then confirms with a long toast.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

public class CopyUtil {
    public static void copyToClipboard(Activity context, String content) {

        // Empty content or a null activity does nothing, and no toast is shown.
        if (TextUtils.isEmpty(content) || context == null)
            return;

        int sdk = android.os.Build.VERSION.SDK_INT;

        if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData
                    .newPlainText("text label", content);
            cm.setPrimaryClip(mClipData);

        }
        Toast.makeText(context, "内容已复制", Toast.LENGTH_LONG).show();
    }
}
