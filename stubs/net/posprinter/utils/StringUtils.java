// Stand-in for the POS printer SDK (net.posprinter), not the real library: there is no printer here.
// Text to printer bytes: the printers read GBK.
package net.posprinter.utils;

import java.nio.charset.Charset;

public class StringUtils {

    public static byte[] strTobytes(String str) {
        if (str == null) {
            return null;
        }
        return str.getBytes(Charset.forName("GBK"));
    }
}
