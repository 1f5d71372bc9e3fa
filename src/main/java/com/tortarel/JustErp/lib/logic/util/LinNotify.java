/*
 * Registers the app's single high-importance, vibrating notification channel, which notifications
 * posted under CHANNEL_ID use from Android 8.0 on.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知渠道
 */
public class LinNotify {
    /**
     * Changing this id creates a new channel; the system keeps the old one along with any settings
     * the user changed on it.
     */
    public static final String CHANNEL_ID = "jht_msg";
    public static final String CHANNEL_NAME = "聚货通消息";

    /**
     * Creates the app's message channel on Android 8.0 and later; earlier versions need none.
     */
    public static void setNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Creating a channel that already exists does not reset the user's settings, so calling
        // this on every start only refreshes the name.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);
    }
}
