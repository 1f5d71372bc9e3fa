package com.tortarel.JustErp.lib.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（ICU Han-Latin 规则）。Other characters are kept as they are.
 */
public class PinYinCodeUtil {
    private static Transliterator transliterator;

    private static synchronized Transliterator get() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    private static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /**
     * 全拼（小写，无空格），例如 "聚货通A" 得 "juhuotongA"
     */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isChinese(c)) {
                sb.append(get().transliterate(String.valueOf(c)).trim());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 拼音首字母（小写），例如 "聚货通A" 得 "jhtA"
     */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isChinese(c)) {
                String pinyin = get().transliterate(String.valueOf(c)).trim();
                if (pinyin.length() > 0) {
                    sb.append(pinyin.charAt(0));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
