/*
 * Keeps the process in the foreground. onCreate promotes KeepLiveService with notification id 1
 * and then starts InnerService, which also calls startForeground with id 1 and stops itself at
 * once. getNotification supplies the notification for both, creating a high-importance channel on
 * Android O and later and falling back to a bare Notification on older versions.
 */
package com.tortarel.juhuotong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class KeepLiveService extends Service {

    private static final String CHANNEL_ID_STRING = "jht_channel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1, getNotification(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a service started this way must call startForeground soon after
            // it starts; InnerService does so in its onCreate.
            startForegroundService(new Intent(this, InnerService.class));
        } else startService(new Intent(this, InnerService.class));
    }

    public static Notification getNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, "聚货通", importance);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(context, CHANNEL_ID_STRING);
            notification = notificationBuilder.build();
        }
        // Covers versions before O, where no channel is created, so callers never receive null.
        if (notification == null) {
            notification = new Notification();
        }
        return notification;
    }

    //提高进程优先级的Service
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(1, getNotification(this));
            stopSelf();
        }
    }
}
