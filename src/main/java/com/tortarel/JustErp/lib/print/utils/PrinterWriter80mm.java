package com.tortarel.JustErp.lib.print.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds an ESC/POS receipt for an 80 mm printer (48 characters a line) in memory: it starts with
 * ESC @ (initialise), text is GBK-encoded, and getDataAndClose returns all bytes written.
 */
public class PrinterWriter80mm {
    public static final int LINE_CHARS = 48;
    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    public PrinterWriter80mm() throws IOException {
        bos.write(new byte[]{0x1B, 0x40});
    }

    /**
     * ESC a 0
     */
    public void setAlignLeft() throws IOException {
        bos.write(new byte[]{0x1B, 0x61, 0x00});
    }

    /**
     * ESC a 1
     */
    public void setAlignCenter() throws IOException {
        bos.write(new byte[]{0x1B, 0x61, 0x01});
    }

    /**
     * ESC 3 n: line spacing of n dots.
     */
    public void setLineHeight(int height) throws IOException {
        if (height < 0 || height > 255) {
            return;
        }
        bos.write(new byte[]{0x1B, 0x33, (byte) height});
    }

    public void print(String text) throws IOException {
        if (text == null) {
            return;
        }
        bos.write(text.getBytes("GBK"));
    }

    /**
     * LF
     */
    public void printLineFeed() throws IOException {
        bos.write(0x0A);
    }

    /**
     * A full line of "-" followed by a line feed.
     */
    public void printLine() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < LINE_CHARS; i++) {
            line.append('-');
        }
        print(line.toString());
        printLineFeed();
    }

    /**
     * GS V 66 0: feeds to the cutter and cuts partially.
     */
    public void feedPaperCutPartial() throws IOException {
        bos.write(new byte[]{0x1D, 0x56, 0x42, 0x00});
    }

    public byte[] getDataAndClose() throws IOException {
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }
}
