/*
 * Bluetooth search-and-connect service driven entirely by EventBus. It receives
 * BlueToothServiceInstructModel events (1 search, 2 connect) on the main thread and reports
 * progress by reposting one shared BlueToothCallBackModel. The state values are: 1 search started,
 * 2 search ended with the device list, 3 connecting, 4 connected with the socket, 6 failed.
 * Discovery results are collected by a broadcast receiver, and connecting runs on a separate
 * ClientThread so the blocking connect stays off the main thread.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝牙搜索与连接服务。
 */
public class BlueToothService3_0 extends Service {

    //通过EventBus发出的状态与连接后的socket
    private BlueToothCallBackModel blueToothCallBackModel;

    /**
     * Re-read on every search; null means a check in getBluetoothAdapter failed.
     */
    private BluetoothAdapter bluetoothAdapter;

    //发现的蓝牙设备
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * Replaced by a fresh instance whenever the current one has already been started.
     */
    private ClientThread clientThread;
    //连接后的socket
    private BluetoothSocket socket = null;
    //连接的设备
    private BluetoothDevice mDevice;
    // Registered by the first search and unregistered in onDestroy.
    private BluetoothReceiver receiver;
    /**
     * Returns null, so the service cannot be bound; clients talk to it only through EventBus.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both guards only matter on the first creation, because these fields start out null.
        if (blueToothCallBackModel == null) {
            blueToothCallBackModel = new BlueToothCallBackModel();
        }
        if (clientThread == null) {
            clientThread = new ClientThread();
        }
        // Registering here lets the service receive instructions; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }


    // 初始化蓝牙适配器
    private void initBluetoothAdapter() {
        bluetoothAdapter = getBluetoothAdapter();
    }

    //获取蓝牙适配器
    private BluetoothAdapter getBluetoothAdapter() {
        // Each failed check shows a toast and returns null, which makes startDiscover return
        // without searching.
        if (!getPackageManager().hasSystemFeature
                (PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.getInstance().showToast("当前设备不支持BLE协议");
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            ToastUtil.getInstance().showToast("蓝牙服务无法开启！");
            return null;
        }
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            ToastUtil.getInstance().showToast("手机不支持蓝牙！");
            return null;
        }
        return adapter;
    }

    /**
     * 开始搜索设备
     */
    public void startDiscover() {
        initBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        // 开启 扫描设备
        bluetoothAdapter.startDiscovery();

        // 注册监听:查找到设备广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // Only the first search registers the receiver, so later searches reuse it and the filter
        // built here goes unused.
        if (receiver == null) {
            receiver = new BluetoothReceiver();
            registerReceiver(receiver, filter);
        }


        //发送开始搜索广播
        blueToothCallBackModel.state = 1;
        // The same model object is posted every time, so subscribers should read its fields when
        // the event arrives.
        postBlueToothCallBackModel();

        // 设置延迟时间，10秒后取消扫描
        Handler handler = new Handler();
        // The Handler is bound to the calling thread's looper, which is the main thread when this
        // runs from onMessageEvent. The runnable stops discovery after 10 000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 取消扫描
                bluetoothAdapter.cancelDiscovery();
                //发送搜索结束广播
                blueToothCallBackModel.state = 2;
                // deviceList is never cleared, so devices found in earlier searches are also
                // reported.
                blueToothCallBackModel.deviceList = deviceList;
                postBlueToothCallBackModel();
            }

        }, 10 * 1000);
    }

    /**
     * 连接目标设备
     */
    public void connectDevice(BluetoothDevice device) {

        mDevice = device;

        //发送开始连接
        blueToothCallBackModel.state = 3;
        // State 3 is posted twice per connection: once here and again when the thread starts.
        postBlueToothCallBackModel();

        // 线程只能启动一次，再次连接时换新线程
        if (clientThread.getState() != Thread.State.NEW) {
            clientThread = new ClientThread();
        }
        // The device is handed to the thread before start() because run() reads it immediately.
        clientThread.setDevice(mDevice);
        clientThread.start();
    }

    /**
     * 通信连接类。
     */
    class ClientThread extends Thread {
        BluetoothDevice device;

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Creates an RFCOMM client socket for the service record with this fixed UUID.
                // This runs on the background thread because connect() blocks.
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                //发送开始连接
                blueToothCallBackModel.state = 3;
                postBlueToothCallBackModel();
                // Blocks until the connection succeeds or fails; a failure throws IOException and
                // lands in the catch block.
                socket.connect();
                if (socket.isConnected()) {
                    blueToothCallBackModel.state = 4;
                    // The connected socket is handed to subscribers through the model; this
                    // service does not read from it or write to it.
                    blueToothCallBackModel.socket = socket;
                    postBlueToothCallBackModel();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // State 6 reports a failed connection. The socket is then closed and cleared, so
                // the next attempt starts from scratch.
                blueToothCallBackModel.state = 6;
                postBlueToothCallBackModel();
                //如果连接失败重置
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                // 获取到设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // 判断是否已经添加
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                deviceList.add(device);
            }
        }
    }

    /**
     * 接收指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothServiceInstructModel model) {
        // Instruction codes other than 1 and 2 are ignored.
        switch (model.instruct) {
            case 1:
                //开始搜索
                startDiscover();
                break;
            case 2:
                //连接蓝牙
                connectDevice(model.bluetoothDevice);
                break;
        }
    }

    /**
     * 发送当前状态
     */
    public void postBlueToothCallBackModel() {
        EventBus.getDefault().post(blueToothCallBackModel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops instructions from reaching a destroyed service; the receiver
        // exists only if a search was started.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
