// Stand-in for the POS printer SDK (net.posprinter), not the real library: there is no printer here.
// Gives the bytes of one print job when it is sent.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {

    List<byte[]> processDataBeforeSend();
}
