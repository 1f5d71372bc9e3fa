/*
 * Drives the floating debug window from start intents: the show action creates and displays it,
 * the off action removes it and stops the service, and any other or null intent stops the service
 * at once. onCreate registers the service with FloatActionController as its callback, so that
 * controller's hide and show calls reach FloatWindowManager. onDestroy removes the window again,
 * so stopping by any path clears it.
 */
package com.talnoto.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talnoto.FloatActionController;
import com.talnoto.FloatCallBack;
import com.talnoto.FloatWindowManager;
import com.talnoto.receiver.HomeWatcherReceiver;

public class FloatMonkService extends Service implements FloatCallBack {
    private HomeWatcherReceiver mHomeKeyReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        FloatActionController.getInstance().registerCallLittleMonk(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service may receive a null intent; that case falls to the final branch and
        // stops the service.
        if (intent != null && TextUtils.equals(intent.getAction(), "com.tortarel.pda.show_debug_on")) {
            //创建并显示小悬浮窗
            initWindowData();
            // The window must be created first so that show has something to display.
            show();
        } else if (intent != null && TextUtils.equals(intent.getAction(), "com.tortarel.pda.show_debug_off")) {
            //移除悬浮窗并停止服务
            FloatWindowManager.removeFloatWindowManager();
            stopSelf();
        } else {
            //其他情况立马关服务
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 初始化小悬浮窗
     */
    private void initWindowData() {
        Context context = FloatMonkService.this;
        FloatWindowManager.createFloatWindow(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This covers stops that did not come through the off action, such as the unknown-action
        // branch.
        FloatWindowManager.removeFloatWindowManager();
    }

    @Override
    public void hide() {
        FloatWindowManager.hide();
    }

    @Override
    public void show() {
        FloatWindowManager.show();
    }

    @Override
    public void guideUser(int type) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
