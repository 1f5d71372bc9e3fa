/*
 * Client-side counterpart of BlueToothService3_0. It starts that service on construction, sends
 * search and connect instructions as EventBus events, and relays every BlueToothCallBackModel the
 * service posts to an optional callback on the main thread. Call destroy() to unregister the
 * bridge.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接蓝牙服务。
 */
public class BlueToothServiceBridge3_0 {

    Context context;

    BlueToothServiceCallBack blueToothServiceCallBack;

    public BlueToothServiceBridge3_0(final Context context) {
        this.context = context;
        // The service registers with EventBus in its own onCreate, which runs after this call
        // returns, so instructions posted before then have no subscriber.
        init();
        EventBus.getDefault().register(this);
    }

    private void init() {
        Intent startIntent = new Intent();
        startIntent.setClass(context, BlueToothService3_0.class);
        context.startService(startIntent);
    }

    /**
     * 开始搜索蓝牙
     */
    public void startDiscover() {
        BlueToothServiceInstructModel model = new BlueToothServiceInstructModel();
        // Code 1 makes the service run startDiscover.
        model.instruct = 1;
        EventBus.getDefault().post(model);
    }

    /**
     * 连接蓝牙
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        BlueToothServiceInstructModel model = new BlueToothServiceInstructModel();
        // Code 2 makes the service connect to the given device on its client thread.
        model.instruct = 2;
        model.bluetoothDevice = bluetoothDevice;
        EventBus.getDefault().post(model);
    }

    public void setBlueToothServiceCallBack(BlueToothServiceCallBack blueToothServiceCallBack) {
        this.blueToothServiceCallBack = blueToothServiceCallBack;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothCallBackModel model) {
        // Status events that arrive before a callback is set are dropped.
        if (blueToothServiceCallBack != null) {
            blueToothServiceCallBack.onCallBack(model);
        }
    }

    public interface BlueToothServiceCallBack {
        void onCallBack(BlueToothCallBackModel model);
    }

    public void destroy() {
        // This only unregisters the bridge; the service started in init keeps running.
        EventBus.getDefault().unregister(this);
    }
}
