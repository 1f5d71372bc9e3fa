/*
 * Keeps one RFCOMM connection to a printer, using the standard serial-port UUID, and reports
 * progress to a caller's Handler. connectToDevice closes any old link, sets STATE_CONNECTING and
 * opens the socket on a worker thread. On success, connected stores the socket and stream and
 * moves to STATE_CONNECTED; on failure, connectionFailed returns to STATE_NONE. The state, socket,
 * stream and worker fields are all guarded by this object's lock. print only writes while
 * connected, and close may be called at any time.
 */
package com.tortarel.JustErp.lib.print.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Serial-port (SPP) connection to one Bluetooth printer, in the manner of the Bluetooth chat
 * sample. connectToDevice connects on a worker thread; the handler gets MESSAGE_STATE_CHANGE
 * (arg1 = new state), MESSAGE_DEVICE_NAME (bundle "device_name") once connected, and
 * MESSAGE_CONNECTION_FAILED when the connection cannot be made or is lost.
 */
public class BlueToothChatService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_FAILED = 5;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * Identifies the current connection attempt; close and connectToDevice clear or replace it, so
     * a worker that finishes late sees that it is stale.
     */
    private Thread connectThread;

    public BlueToothChatService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Whether this device has Bluetooth and it is switched on.
     */
    public static boolean isOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        // arg1 carries the new state; the message is delivered on the handler's thread, not the
        // caller's.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /**
     * Drops any current connection and connects to the printer with this MAC on a new thread.
     */
    public synchronized void connectToDevice(final String macAddress) {
        // Closing first releases any old socket and invalidates any attempt still running.
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            // Reported at once, before any thread starts: the handler gets STATE_NONE, then
            // MESSAGE_CONNECTION_FAILED.
            connectionFailed();
            return;
        }
        final BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        setState(STATE_CONNECTING);
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket tmp = null;
                try {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until the link is made or fails, which is why it runs off the
                    // caller's thread.
                    tmp.connect();
                    connected(tmp, device);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                    if (tmp != null) {
                        try {
                            tmp.close();
                        } catch (IOException ignored) {
                        }
                    }
                    connectionFailed();
                }
            }
        }, "BlueToothChatConnect");
        connectThread.start();
    }

    private synchronized void connected(BluetoothSocket connectedSocket, BluetoothDevice device) throws IOException {
        // A worker whose attempt was cancelled or replaced closes its own socket and leaves the
        // current state alone.
        if (Thread.currentThread() != connectThread) {
            try {
                connectedSocket.close();
            } catch (IOException ignored) {
            }
            return;
        }
        socket = connectedSocket;
        outputStream = connectedSocket.getOutputStream();
        connectThread = null;
        setState(STATE_CONNECTED);
        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        String name = null;
        try {
            // getName can throw without permission, in which case the bundle carries a null name.
            name = device.getName();
        } catch (SecurityException ignored) {
        }
        bundle.putString("device_name", name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private synchronized void connectionFailed() {
        closeStreams();
        setState(STATE_NONE);
        handler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
    }

    /**
     * Writes the bytes to the printer; false when not connected or the write fails (the connection
     * is then reported lost).
     */
    public boolean print(byte[] data) {
        OutputStream out;
        synchronized (this) {
            // The stream is taken under the lock but written outside it, so a slow write does not
            // block getState or close; a close during the write surfaces as an IOException.
            if (state != STATE_CONNECTED || outputStream == null) {
                return false;
            }
            out = outputStream;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write counts as a lost connection: streams are closed and the handler gets
            // MESSAGE_CONNECTION_FAILED.
            connectionFailed();
            return false;
        }
    }

    /**
     * Prints text encoded as GBK.
     */
    public boolean printCharacters(String text) {
        if (text == null) {
            return false;
        }
        try {
            return print(text.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops the connection.
     */
    public synchronized void close() {
        connectThread = null;
        closeStreams();
        // Posts a state change only when leaving another state, so repeated closes send nothing.
        if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    /**
     * Not synchronized itself; both callers hold the lock. Each close has its own try, so a
     * failing stream close still closes the socket, and both fields end up null.
     */
    private void closeStreams() {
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
