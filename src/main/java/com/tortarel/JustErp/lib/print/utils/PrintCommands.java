package com.tortarel.JustErp.lib.print.utils;

/**
 * ESC/POS command bytes.
 */
public class PrintCommands {

    /**
     * ESC * m nL nH d1...dk: prints a bit image in mode m ({@code 0, 1, 32, 33}); nL + nH * 256 is
     * the number of dots across, and data follows the five command bytes unchanged.
     */
    public static byte[] selectBitImageMode(int m, int nL, int nH, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] command = new byte[5 + length];
        command[0] = 0x1B;
        command[1] = 0x2A;
        command[2] = (byte) m;
        command[3] = (byte) nL;
        command[4] = (byte) nH;
        if (length > 0) {
            System.arraycopy(data, 0, command, 5, length);
        }
        return command;
    }
}
