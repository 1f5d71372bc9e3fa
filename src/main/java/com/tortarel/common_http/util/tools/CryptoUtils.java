/*
 * Hex MD5 of a string. The text is hashed as UTF-8 bytes, null is treated as empty, and the 16
 * digest bytes become 32 lowercase hex digits.
 */
package com.tortarel.common_http.util.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具。
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制；null 按空串计算。
     */
    public static String md5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255 and %02x pads to two digits, so byte -1
                // gives ff and byte 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
