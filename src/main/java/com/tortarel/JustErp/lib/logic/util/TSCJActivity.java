package com.tortarel.JustErp.lib.logic.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial-port (SPP) link to a TSC-style Bluetooth label printer. openport connects on a worker
 * thread and reports through the listener; sendcommand writes raw command bytes; clearbuffer
 * sends the printer's CLS command; closeport drops the link.
 */
public class TSCJActivity {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream outputStream;
    private String deviceAddress = "";

    public boolean isConnected() {
        return socket != null && outputStream != null && socket.isConnected();
    }

    /**
     * MAC of the printer last opened, or "" before any.
     */
    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * Connects to the printer with this MAC on a new thread; the listener is called on that thread.
     */
    public void openport(final String macAddress, final OnConnectedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (openport(macAddress)) {
                    if (listener != null) {
                        listener.onConnect();
                    }
                } else if (listener != null) {
                    listener.connectFail();
                }
            }
        }).start();
    }

    /**
     * Connects to the printer with this MAC on the calling thread.
     */
    public synchronized boolean openport(String macAddress) {
        closeport();
        deviceAddress = macAddress == null ? "" : macAddress;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return false;
        }
        try {
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            closeport();
            return false;
        }
    }

    /**
     * Writes the bytes to the printer; false when not connected or the write fails.
     */
    public synchronized boolean sendcommand(byte[] command) {
        if (!isConnected() || command == null) {
            return false;
        }
        try {
            outputStream.write(command);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean sendcommand(String command) {
        return command != null && sendcommand(command.getBytes());
    }

    /**
     * Clears the printer's image buffer (CLS).
     */
    public boolean clearbuffer() {
        return sendcommand("CLS\r\n");
    }

    public synchronized void closeport() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
        socket = null;
    }

    public interface OnConnectedListener {
        void onConnect();

        void connectFail();
    }
}
