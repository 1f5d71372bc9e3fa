/*
 * Builds and inspects URL strings. urlAutoFull joins relative paths to MapiConfig.URL_ROOT and
 * then hands the result to customUrl. customUrl sets a vt parameter to the current milliseconds,
 * either by rewriting an existing one through replaceParamReg or by appending it. To find out
 * whether vt is already there, it uses the regex-based query parser, which returns an ordered map.
 * Other helpers add or strip a scheme prefix, escape text for single-quoted JavaScript, and show a
 * confirm dialog that places a phone call.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL处理链接基础类
 */

public class WebUtils {

    /**
     * 根据第一段字符的不同补充链接：如果包含http://或者https:// => 不变
     * 如果以/或字母或汉字开头 => 拼接上网站跟地址
     * 最后统一追加vt时间戳参数
     */
    public static String urlAutoFull(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        // The http-to-https rewrite runs before the scheme test, so the rewritten url is still
        // treated as absolute.
        if(url.contains("http://www.mainsite.example")) {
            url = url.replace("http://www.mainsite.example", "https://www.mainsite.example");
        }
        String urlUpper = url.toUpperCase();
        if (urlUpper.contains("HTTP://") || urlUpper.contains("HTTPS://")) {
            //不做处理
        } else if (urlUpper.startsWith("/")) {
            // A leading slash is kept as the separator, e.g. "/a" becomes URL_ROOT + "/a".
            url = MapiConfig.URL_ROOT + url;
        } else {
            // Without a leading slash one is inserted, so "a" also becomes URL_ROOT + "/a".
            url = MapiConfig.URL_ROOT+"/"+ url;
        }
        return customUrl(url);
    }

    /**
     * 通过正则表达式匹配出URL链接包含的参数名和值
     */
    public static Map<String, String> getUrlPramNameAndValue(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        // A "?" or a run of "&" starts each pair, the name is the shortest text up to "=", and the
        // value runs to the next "&". For example, "x?a=1&&b=" yields {a=1, b=""}. A repeated name
        // keeps its first position but takes the last value.
        String reg = "(\\?|&+)(.+?)=([^&]*)";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(url);
        Map<String, String> map = new LinkedHashMap<>();
        while (matcher.find()) {
            map.put(matcher.group(2), matcher.group(3));
        }
        return map;
    }

    /**
     * The map is null only for an empty url, and the null check covers that case.
     */
    private static boolean isContainerParam(String url, String tag) {
        Map<String, String> map = getUrlPramNameAndValue(url);
        if (map != null && map.containsKey(tag)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 定制化链接，例如链接增加 vt = 时间戳
     */
    public static String customUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String vt = "vt";
        // Every existing "vt=..." occurrence gets the same new timestamp.
        if (isContainerParam(url, vt)) {
            url = replaceParamReg(url, vt, "" + System.currentTimeMillis());
        } else {
            String param = vt + "=" + System.currentTimeMillis();
            // For example, "p?a=1" becomes "p?a=1&vt=T", "p?" becomes "p?vt=T", and "p" becomes
            // "p?vt=T".
            if (url.contains("?")) {
                if (!url.endsWith("?")) {
                    url = url + "&" + param; //在最后面拼接参数
                } else {
                    url = url + param;//url最后一位是?
                }
            } else {
                url = url + "?" + param;
            }
        }
        return url;
    }

    //利用正则表达式替换参数值
    public static String replaceParamReg(String url, String tag, String value) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        // The tag is inserted into the pattern as written, and every match is replaced. For
        // example, "a?vt=5&b=2" with tag vt and value 9 gives "a?vt=9&b=2".
        Pattern p = Pattern.compile("(" + tag + "=[^&]*)");
        Matcher matcher = p.matcher(url);
        return matcher.replaceAll(tag + "=" + value);
    }


    private String getValueByName(String url, String name) {
        String result = "";
        if (StringUtil.isEmpty(url)) {
            return result;
        }
        int index = url.indexOf("?");
        String query = url.substring(index + 1);
        String[] keyValue = query.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Shows a confirm dialog; only the confirm button places the call.
     */
    public static void showPhoneDialog(String phoneNumber, Activity activity) {
        String message = "是否现在拨打电话(" + phoneNumber + ")";
        //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //设置对话框的标题和内容
        builder.setTitle("提示");
        builder.setMessage(message);
        //设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                try {
                    // The number goes into the tel: URI exactly as passed in. Any exception from
                    // startActivity, such as a SecurityException when call permission is missing,
                    // is caught and shown through DialogJst.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNumber));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(activity, "电话功能被系统禁用，请用户自行到设置->应用权限->示例应用 去开启！", ErrorInfoUtil.LEVEL_ERROR);
                }
            }
        });
        //设置取消按钮，点击后关闭对话框
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //使用builder创建出对话框对象
        AlertDialog dialog = builder.create();
        //显示对话框
        dialog.show();
    }

    /**
     * 将没有http://的地址，补充上http://，例如：www.baidu.com => http://www.baidu.com
     */
    public static String urlPlusHttp(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String url_upper = url.toUpperCase();
        if (url_upper.indexOf("HTTP://") >= 0) {
            //不做处理

        } else {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * 将地址中的http://或https://清除，例如：http://www.baidu.com => www.baidu.com       /    https://www.baidu.com => www.baidu.com
     */
    public static String urlClearHttp(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String url_upper = url.toUpperCase();
        if (url_upper.startsWith("HTTP://")) {
            url = url.replaceAll("(?i)http://", "");
        } else if (url_upper.startsWith("HTTPS://")) {
            url = url.replaceAll("(?i)https://", "");
        }
        return url;
    }


    /**
     * 判断该链接是否为安全链接，目前所有非空链接均视为安全
     */
    public static boolean urlIsSafe(String url) {
        // Empty input is the only case that returns false; every other path below ends in true.
        if (StringUtil.isEmpty(url)) {
            return false;
        }

        String url_upper = url.toUpperCase();
        if (url_upper.indexOf("HTTP://") >= 0
                || url_upper.indexOf("HTTPS://") >= 0) {
            //不做处理

        } else {
            // A url without a scheme counts as a relative address and returns true at once.
            return true;//相对地址代表的是当前服务器的活动
        }
        if(urlClearHttp(url_upper).startsWith("HTTP://WWW.PARTNERSITE.EXAMPLE")
                || urlClearHttp(url_upper).startsWith("HTTPS://WWW.PGYER.COM")
                || urlClearHttp(url_upper).startsWith("HTTP://WWW.PGYER.COM")
                || urlClearHttp(url_upper).startsWith("HTTP://APP.PGYER.COM")){
            return true;
        }
        if (urlClearHttp(url_upper).startsWith(MapiConfig.URL_ROOT.toUpperCase())) {
            return true;
        }

        // The root is also compared in its https form.
        String url_root_https = MapiConfig.URL_ROOT.replace("http:","https:");
        if (urlClearHttp(url_upper).startsWith(url_root_https.toUpperCase())) {
            return true;
        }

        return true;
    }

    /**
     * Escapes backslashes and single quotes, so the text can stand between single quotes in a
     * javascript: call. Null stays null.
     */
    public static String escapeQuoted(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again. For example, a'b\ becomes a\'b\\.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }
}
