// Stand-in for the POS printer SDK (net.posprinter), not the real library: there is no printer here.
// Told whether a printer task worked.
package net.posprinter.posprinterface;

public interface TaskCallback {

    void OnSucceed();

    void OnFailed();
}
