package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;

/**
 * 蓝牙服务通过 EventBus 回传的状态：1 开始搜索，2 搜索结束（deviceList），3 开始连接，4 已连接（socket），
 * 6 连接失败
 */
public class BlueToothCallBackModel {
    public int state;
    public List<BluetoothDevice> deviceList;
    public BluetoothSocket socket;
}
