/*
 * Hides the debug overlay through FloatActionController when the system closes its dialogs because
 * Home or Recents was pressed. Other reasons and other actions are ignored.
 */
package com.talnoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnoto.FloatActionController;

/**
 * 监听 Home 键和最近任务键（系统的 ACTION_CLOSE_SYSTEM_DIALOGS 广播），按下时隐藏调试悬浮窗。
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops a null intent and any broadcast other than the dialog-close one.
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        // TextUtils.equals accepts a null reason, which gives false for both keys.
        if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)
                || TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
            FloatActionController.getInstance().hide();
        }
    }
}
