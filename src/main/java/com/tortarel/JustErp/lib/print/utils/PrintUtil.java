/*
 * Opens a blocking RFCOMM link to a printer by MAC address on the calling thread, writes raw bytes
 * to it and closes it; every method holds the object's lock, so a write waits for a connect in
 * progress.
 */
package com.tortarel.JustErp.lib.print.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Blocking serial-port (SPP) link to a Bluetooth printer: connect, write raw bytes, disconnect.
 */
public class PrintUtil {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public PrintUtil(Context context) {
        this.context = context;
    }

    /**
     * Connects to the printer with this MAC on the calling thread; false when it cannot.
     */
    public synchronized boolean connect(String macAddress) {
        // Any earlier link is closed first, so only one socket is held at a time.
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, Bluetooth switched off or a malformed MAC give false without touching the
        // device.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return false;
        }
        try {
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until connected or failed, so callers should not run this on the main thread.
            socket.connect();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // Closes the half-open socket and nulls both fields, so Write then returns false.
            disconnect();
            return false;
        }
    }

    /**
     * Writes the bytes to the connected printer; false when not connected or the write fails.
     */
    public synchronized boolean Write(byte[] data) {
        if (outputStream == null || data == null) {
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each close has its own try, so a failing stream close still closes the socket; the fields
     * are nulled regardless, so calling this twice is harmless.
     */
    public synchronized void disconnect() {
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
}
