package com.tortarel.JustErp.lib.logic.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额计算和显示。Amounts are decimal strings; the arithmetic is done with BigDecimal so that
 * "12.5" × "3" gives "37.5" with no float rounding. Empty or non-numeric text counts as 0.
 */
public class CurrencyUtil {

    private static BigDecimal toDecimal(String value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        String s = value.trim().replace(",", "").replace("¥", "");
        if (s.length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String format(BigDecimal value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * a + b
     */
    public static String addBigDecimal(String a, String b) {
        return toDecimal(a).add(toDecimal(b)).toPlainString();
    }

    /**
     * a - b
     */
    public static String subtractBigDecimal(String a, String b) {
        return toDecimal(a).subtract(toDecimal(b)).toPlainString();
    }

    /**
     * a × b
     */
    public static String multiplyBigDecimal(String a, String b) {
        return toDecimal(a).multiply(toDecimal(b)).toPlainString();
    }

    /**
     * a ÷ b rounded half-up to scale decimals, e.g. div("12.345", "1", 2) gives "12.35" and
     * div("59", "1", 2) gives "59.00". A zero divisor gives 0 at that scale.
     */
    public static String div(String a, String b, int scale) {
        BigDecimal divisor = toDecimal(b);
        if (divisor.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO.setScale(scale).toPlainString();
        }
        return toDecimal(a).divide(divisor, scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 两位小数，例如 "75" 得 "75.00"
     */
    public static String getCurrencyFormat(String value) {
        return format(toDecimal(value), "0.00");
    }

    public static String getCurrencyFormat(float value) {
        return format(new BigDecimal(Float.toString(value)), "0.00");
    }

    public static String getCurrencyFormat(double value) {
        return format(new BigDecimal(Double.toString(value)), "0.00");
    }

    /**
     * 两位小数并按千位分隔，例如 "12345.6" 得 "12,345.60"
     */
    public static String getCurrencyFormat2(String value) {
        return format(toDecimal(value), "#,##0.00");
    }

    /**
     * 人民币格式，例如 "12.5" 得 "¥12.50"
     */
    public static String getCurrencyFormatCn(String value) {
        return "¥" + format(toDecimal(value), "0.00");
    }

    /**
     * 金额，两位小数
     */
    public static String getAmountFormat(String value) {
        return format(toDecimal(value), "0.00");
    }

    /**
     * 采购价：至少两位、至多四位小数，例如 "12.5" 得 "12.50"，"1.2345" 不变
     */
    public static String getPurchasePriceFormat(String value) {
        return format(toDecimal(value), "0.00##");
    }

    /**
     * 至多两位小数且去掉末尾的 0，例如 "10.00" 得 "10"，"12.50" 得 "12.5"
     */
    public static String getScalePrice(String value) {
        return format(toDecimal(value), "0.##");
    }

    /**
     * 数量：至多四位小数且去掉末尾的 0，例如 "3.0000" 得 "3"
     */
    public static String getScaleQty(String value) {
        return format(toDecimal(value), "0.####");
    }
}
