/*
 * Keeps one static progress dialog: showing a new one first dismisses the previous one, and
 * dismissing clears the reference.
 */
package com.tortarel.JustErp.lib.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框（同一时间只有一个）
 */
public class AlertHelper {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so the dialog stays open until dismissProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next call starts without a dialog.
            progressDialog = null;
        }
    }
}
