/*
 * Shows short toasts through a singleton created on first use, which keeps the last Toast and
 * cancels it before showing the next one. Calls made off the main looper are posted through
 * handler and run showToast again there, and the context comes from Small.getContext() at that
 * point.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.jaltador.small.Small;

/**
 * 全局提示，新提示会替换正在显示的提示；可在任意线程调用
 */
public class ToastUtil {
    private static ToastUtil instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    public void showToast(final String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        // Null or empty text has already returned; any other thread only queues the same call, so
        // the Toast itself is always made on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }
        Context context = Small.getContext();
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
