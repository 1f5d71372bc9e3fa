// Stand-in for the POS printer SDK (net.posprinter), not the real library: there is no printer here.
// The bound printer service. Its binder plays the printer: connecting succeeds for a valid
// Bluetooth address while Bluetooth is on; sending succeeds only while connected and when the job
// gives bytes (which the printer takes and keeps); disconnecting succeeds only while connected.
// Each task is judged in the order it is given, and its callback comes on the main thread, as
// the SDK's do.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PosprinterService extends Service {

    private static final String TAG = "PosprinterService";

    private final MyBinder myBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public class MyBinder extends Binder implements IMyBinder {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        private String connectedAddress;

        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean ok = bluetoothAddress != null
                    && BluetoothAdapter.checkBluetoothAddress(bluetoothAddress.toUpperCase())
                    && adapter != null && adapter.isEnabled();
            connectedAddress = ok ? bluetoothAddress : null;
            answer(callback, ok);
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            boolean ok = false;
            if (connectedAddress != null && processData != null) {
                List<byte[]> data = processData.processDataBeforeSend();
                if (data != null) {
                    int count = 0;
                    for (byte[] bytes : data) {
                        if (bytes != null) {
                            printed.write(bytes, 0, bytes.length);
                            count += bytes.length;
                        }
                    }
                    Log.d(TAG, "sent " + count + " bytes to " + connectedAddress);
                    ok = true;
                }
            }
            answer(callback, ok);
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            boolean ok = connectedAddress != null;
            connectedAddress = null;
            answer(callback, ok);
        }

        private void answer(final TaskCallback callback, final boolean ok) {
            if (callback == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.OnSucceed();
                    } else {
                        callback.OnFailed();
                    }
                }
            });
        }
    }
}
