// Stand-in for the POS printer SDK (net.posprinter), not the real library: there is no printer here.
// The printer service's binder: connect to a Bluetooth printer, send bytes, disconnect.
package net.posprinter.posprinterface;

public interface IMyBinder {

    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData processData);

    void DisconnectCurrentPort(TaskCallback callback);
}
