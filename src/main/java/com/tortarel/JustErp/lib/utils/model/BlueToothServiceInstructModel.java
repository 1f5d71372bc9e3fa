/*
 * A plain mutable holder with two public fields and no logic.
 */
package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;

/**
 * 发给蓝牙服务的指令：1 搜索设备，2 连接 bluetoothDevice
 */
public class BlueToothServiceInstructModel {
    public int instruct;
    public BluetoothDevice bluetoothDevice;
}
