// Stand-in for the POS printer SDK (net.posprinter), not the real library: there is no printer here.
// ESC/POS commands for 76 mm printers.
package net.posprinter.utils;

public class DataForSendToPrinterPos76 {

    /** LF: print the buffer and feed one line. */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }
}
