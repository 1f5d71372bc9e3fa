/*
 * Stateless string helpers used across the app: blank checks, lenient number parsing, regex format
 * checks, URL prefix handling, splitting and joining, JSON type detection and defaulted field
 * reads, text spans, and asset or base64 file I/O. The JSON readers rest on getJsonType, which
 * picks a parser by the first non-blank character and then tries a full fastjson parse. getJson
 * relies on that check, so it never parses text that already failed. The number helpers all go
 * through isEmpty first, so null, "" and whitespace map to 0.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、数字转换、JSON 取值、格式校验等。Conversions never throw: text that is empty or
 * not a number gives 0.
 */
public class StringUtil {

    /**
     * 数字输入的上限（BaseActivity 设置）
     */
    public static int maxCount = 1000000;

    /**
     * 文本的 JSON 类型
     */
    public enum TEXT_FORMAT {
        /**
         * 普通文本
         */
        TEXT,
        JSON_OBJECT,
        JSON_ARRAY,
        /**
         * 以 { 或 [ 开头但不是合法 JSON
         */
        JSON_ERROR
    }

    /**
     * Exactly 11 digits, starting with 1 and then 3-9. "13812345678" matches and "12812345678"
     * does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");
    /**
     * Accepts "5", "5.", ".5" and their signed forms. It rejects "." alone and exponent forms such
     * as "1e3".
     */
    private static final Pattern DECIMAL = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    private static final Pattern LETTERS = Pattern.compile("^[a-zA-Z]+$");
    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String str) {
        // trim removes characters up to U+0020, so text made only of spaces, tabs or line breaks
        // counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * null 以及文本 "null" 都返回 ""
     */
    public static String getStringNoEmpty(String str) {
        // Only the exact lowercase text is mapped. "NULL" or " null" are returned unchanged.
        if (str == null || str.equals("null")) {
            return "";
        }
        return str;
    }

    /**
     * 两个字符串相等（都为 null 也算相等）
     */
    public static boolean equalsTwoStr(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    // ---------------------------------------------------------------- numbers

    /**
     * "12" gives 12, "12.9" gives 12, "" or "abc" gives 0.
     */
    public static int toInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        String s = str.trim();
        try {
            // Fast path for plain integers. Text such as "12.9", "1e2" or a number beyond int
            // range throws and falls through to the BigDecimal path.
            return Integer.parseInt(s);
        } catch (Exception e) {
            try {
                // Truncates toward zero: "12.9" gives 12, "-12.9" gives -12 and "1e2" gives 100.
                // intValueExact throws for values outside int range such as "3000000000", which
                // then yields 0.
                return new BigDecimal(s).setScale(0, java.math.RoundingMode.DOWN).intValueExact();
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    public static int str2int(String str) {
        return toInt(str);
    }

    public static float toFloat(String str) {
        if (isEmpty(str)) {
            return 0f;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3", "NaN" or "1.5f". These return
            // their parsed values, not 0.
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static double toDouble(String str) {
        if (isEmpty(str)) {
            return 0d;
        }
        try {
            // Follows the same rules as toFloat but keeps double precision.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * 保留两位小数，例如 12.5 得 "12.50"
     */
    public static String getCurrencyFormat(float value) {
        // Locale.US symbols keep the decimal separator a "." on devices whose locale uses a comma.
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        // Float.toString gives the shortest decimal that reproduces the float. So 2.675f becomes
        // "2.675" and rounds HALF_UP to "2.68", instead of rounding its binary value of 2.67499…
        // down.
        return format.format(new BigDecimal(Float.toString(value)));
    }

    /**
     * 整数（可带正负号）
     */
    public static boolean isInteger(String str) {
        // Unlike isNumeric, the text is trimmed and may carry a sign, so " -12 " passes. Length is
        // not checked, so digits beyond int range also pass.
        return !isEmpty(str) && INTEGER.matcher(str.trim()).matches();
    }

    /**
     * 只含数字 0-9
     */
    public static boolean isNumeric(String str) {
        // Nothing is trimmed and no sign is allowed, so " 12" and "-12" fail. "" also fails
        // because the pattern needs at least one digit.
        return str != null && DIGITS.matcher(str).matches();
    }

    /**
     * 整数或小数，例如 "-1.5"
     */
    public static boolean isDecimal(String str) {
        // Trimmed first, so " -1.5 " passes.
        return !isEmpty(str) && DECIMAL.matcher(str.trim()).matches();
    }

    /**
     * 只含英文字母
     */
    public static boolean isLetter(String str) {
        // Only ASCII letters count. Accented letters and "" fail.
        return str != null && LETTERS.matcher(str).matches();
    }

    // ---------------------------------------------------------------- formats

    /**
     * 11 位手机号，1 开头、第二位 3-9
     */
    public static boolean isMobile(String str) {
        // Only surrounding whitespace is tolerated. Inner spaces or a "+86" prefix make the check
        // fail.
        return !isEmpty(str) && MOBILE.matcher(str.trim()).matches();
    }

    public static boolean isPhoneNum(String str) {
        return isMobile(str);
    }

    /**
     * IPv4 地址，例如 "192.168.1.10"
     */
    public static boolean isRightIP(String str) {
        return !isEmpty(str) && IPV4.matcher(str.trim()).matches();
    }

    /**
     * 去掉首尾空白和其中的换行、制表符
     */
    public static String formatInput(String str) {
        if (str == null) {
            return "";
        }
        // Every CR, LF and tab is removed wherever it appears, but only the ends are trimmed. So "
        // a\tb c " gives "ab c".
        return str.replace("\r", "").replace("\n", "").replace("\t", "").trim();
    }

    /**
     * 去掉开头的 http:// 或 https://
     */
    public static String urlClearHttp(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String upper = url.toUpperCase();
        if (upper.startsWith("HTTP://")) {
            return url.substring("http://".length());
        } else if (upper.startsWith("HTTPS://")) {
            return url.substring("https://".length());
        }
        return url;
    }

    /**
     * 没有 http 前缀的地址补上 http://，例如 127.0.0.1:8080 得 http://127.0.0.1:8080
     */
    public static String urlPlusHttp(String url) {
        if (isEmpty(url)) {
            return "";
        }
        if (url.toUpperCase().startsWith("HTTP://") || url.toUpperCase().startsWith("HTTPS://")) {
            return url;
        }
        return "http://" + url;
    }

    // ---------------------------------------------------------------- split / join

    /**
     * 按 "|" 拆分菜单文本，空文本得到空数组。例如 "新增|删除" 得 ["新增","删除"]
     */
    public static String[] splice(String str) {
        if (isEmpty(str)) {
            return new String[0];
        }
        // String.split drops trailing empty items: "a|b|" gives ["a","b"], while "a||b" keeps the
        // empty middle item.
        return str.split("\\|");
    }

    /**
     * 按字符拆分，保留空段：split("1.", '.') 得 ["1",""]，null 得 [""]
     */
    public static String[] split(String str, char separator) {
        List<String> parts = new ArrayList<String>();
        if (str == null) {
            parts.add("");
        } else {
            int start = 0;
            // Each separator closes the current part, so n separators always give n+1 parts. For
            // example ".a." gives ["","a",""], where String.split would drop the trailing empty
            // part.
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == separator) {
                    parts.add(str.substring(start, i));
                    start = i + 1;
                }
            }
            // The part after the last separator is always added, which is why "" gives [""].
            parts.add(str.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    /**
     * 用分隔符连接，例如 ["红","蓝"] 与 "、" 得 "红、蓝"
     */
    public static String listToString(List<String> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The separator goes before every item except the first. A null item is appended as the
        // text "null".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * 按分隔符拆成列表，去掉各项首尾空白并跳过空项
     */
    public static List<String> stringToList(String str, String separator) {
        List<String> list = new ArrayList<String>();
        if (isEmpty(str)) {
            return list;
        }
        // Pattern.quote makes the separator literal, so "." or "|" are not read as regex. For
        // example, " a, ,b " with "," gives ["a","b"].
        for (String item : str.split(Pattern.quote(separator))) {
            if (!isEmpty(item)) {
                list.add(item.trim());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- json

    public static boolean isJson(String str) {
        TEXT_FORMAT format = getJsonType(str);
        return format == TEXT_FORMAT.JSON_OBJECT || format == TEXT_FORMAT.JSON_ARRAY;
    }

    public static TEXT_FORMAT getJsonType(String str) {
        if (isEmpty(str)) {
            return TEXT_FORMAT.TEXT;
        }
        String s = str.trim();
        // The first non-blank character only picks the parser. Only a successful parse of the
        // whole text makes the result JSON_OBJECT or JSON_ARRAY.
        try {
            if (s.startsWith("{")) {
                JSON.parseObject(s);
                return TEXT_FORMAT.JSON_OBJECT;
            }
            if (s.startsWith("[")) {
                JSON.parseArray(s);
                return TEXT_FORMAT.JSON_ARRAY;
            }
        } catch (Exception e) {
            // Any parse failure on text starting with { or [ lands here, so callers can tell
            // broken JSON from plain text.
            return TEXT_FORMAT.JSON_ERROR;
        }
        // Text not starting with { or [, such as "123" or "abc", is plain text and is never
        // parsed.
        return TEXT_FORMAT.TEXT;
    }

    /**
     * 解析为 JSONObject，不是 JSON 对象时返回 null
     */
    public static JSONObject getJson(String str) {
        if (getJsonType(str) != TEXT_FORMAT.JSON_OBJECT) {
            return null;
        }
        // getJsonType keeps no parsed result, so the text is parsed a second time here.
        return JSON.parseObject(str.trim());
    }

    /**
     * 去掉网页传来的 JSON 文本中的换行和制表符，null 得 ""
     */
    public static String jsonClear(String str) {
        if (str == null) {
            return "";
        }
        // Unlike formatInput, the ends are not trimmed.
        return str.replace("\r", "").replace("\n", "").replace("\t", "");
    }

    /**
     * 键不存在或值为 null 时返回 defaultValue
     */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        // The containsKey and null checks make a missing key and an explicit JSON null both give
        // defaultValue.
        if (obj == null || !obj.containsKey(key) || obj.get(key) == null) {
            return defaultValue;
        }
        return obj.getString(key);
    }

    public static boolean getBooleanValue(JSONObject obj, String key, boolean defaultValue) {
        if (obj == null || !obj.containsKey(key) || obj.get(key) == null) {
            return defaultValue;
        }
        try {
            // A value fastjson cannot convert to boolean throws and gives defaultValue instead of
            // failing the caller.
            return obj.getBooleanValue(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getIntValue(JSONObject obj, String key, int defaultValue) {
        if (obj == null || !obj.containsKey(key) || obj.get(key) == null) {
            return defaultValue;
        }
        try {
            return obj.getIntValue(key);
        } catch (Exception e) {
            // The value's text goes through toInt, so anything still unreadable becomes 0, not
            // defaultValue.
            return toInt(obj.getString(key));
        }
    }

    public static String getJsonStrValue(JSONObject obj, String key) {
        return getString(obj, key, "");
    }

    public static int getJsonIntValue(JSONObject obj, String key) {
        return getIntValue(obj, key, 0);
    }

    // ---------------------------------------------------------------- text and files

    /**
     * Colors the last occurrence of sign in the view's current text. size is a text size in dp
     * (0 keeps the size) and style a Typeface style (0 keeps it).
     */
    public static void setSignedTxtSpan(TextView view, int size, int color, int style, String sign) {
        if (view == null || isEmpty(sign)) {
            return;
        }
        String text = view.getText().toString();
        // lastIndexOf means only the final match is styled. In "1+1" with sign "1", only the
        // second "1" is colored.
        int start = text.lastIndexOf(sign);
        if (start < 0) {
            return;
        }
        int end = start + sign.length();
        // The span is built from getText() rather than the plain string, so spans already on the
        // text are kept.
        SpannableString span = new SpannableString(view.getText());
        span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (size > 0) {
            // The true flag makes size a dip value rather than pixels.
            span.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style != 0) {
            span.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    /**
     * assets 下文本文件的内容（UTF-8），读不到时返回 ""
     */
    public static String getAssetTxt(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are decoded only once, at the end, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A missing asset and a read error both end here with "".
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 把 base64 内容解码写入 path（目录不存在时创建），成功返回 true
     */
    public static boolean base64toPdfFile(String base64, String path) {
        if (isEmpty(base64) || isEmpty(path)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Malformed base64 throws and is caught below, so the method returns false and writes
            // no file.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(path);
            File dir = file.getParentFile();
            // If directory creation fails, the FileOutputStream below throws and the method
            // returns false.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // An existing file at path is overwritten.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
     */
    public static Date Str2Date(String str) throws ParseException {
        if (str == null) {
            throw new ParseException("null", 0);
        }
        // Replacing "T" lets ISO-style text with a T between date and time match the
        // space-separated patterns. Every T is replaced, which is harmless because valid input
        // holds no other letters.
        String s = str.trim().replace("T", " ");
        String[] patterns = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        // Patterns are tried longest first. SimpleDateFormat.parse need not consume the whole
        // text, so trying "yyyy-MM-dd" first would silently drop the time.
        for (String pattern : patterns) {
            try {
                // A new non-lenient formatter is made for each attempt, so impossible values such
                // as month 13 are rejected. No formatter instance is shared.
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                sdf.setLenient(false);
                return sdf.parse(s);
            } catch (ParseException ignored) {
            }
        }
        // All three patterns failed. The untrimmed input is put in the exception message.
        throw new ParseException(str, 0);
    }
}
