package com.tortarel.common_http.crypto;

/**
 * RSA 签名串的解密。
 * 解密所需的密钥不在这份源码里（原本由原生库提供），所以 decryptN 不做解密，原样返回传入内容。
 */
public final class Rsa {

    private Rsa() {
    }

    /**
     * 没有密钥可用：原样返回 content（HeaderInteceptor 传 "-"，请求头 jst-sign 即为 "-"）。
     */
    public static String decryptN(String content) {
        return content;
    }
}
