package com.tortarel.JustErp.lib.logic.config;

import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.BaseParam;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;

import net.jaltador.small.Small;

import java.util.HashMap;
import java.util.List;

/**
 * Process-wide settings. map holds the config values that screens and web pages share; a key that
 * is not in memory is looked up once in the HashHelp table, where addConfData(.., true) keeps it.
 */
public class AppConfig {
    /**
     * 应用版本，H5 页面通过 app.version 读取
     */
    public static String Ver = "3.1.1";
    public static String appPackageName = "com.tortarel.juhuotong";

    /**
     * 内存中的配置项
     */
    public static HashMap<String, Object> map = new HashMap<String, Object>();
    /**
     * Set once the stored HashHelp rows have been copied into map; cleared on logout.
     */
    public static boolean DB2Map = false;

    /**
     * 调试模式：把每次请求以 NetWorkEvent 发给悬浮调试窗
     */
    public static boolean SHOW_DEBUG = false;
    /**
     * true plays the push sounds at full volume on both channels
     */
    public static boolean VOICE_TYPE = false;

    /**
     * 网页关闭方式（89101 普通关闭，89102 JS 打开的新页面，89103、89104 打开 FINISH_OPEN_URL）
     */
    public static int FINISH_NOW = 89101;
    public static String FINISH_OPEN_URL = "";

    public static int AT_MAIN_MSG = 0;
    public static Intent data = new Intent();

    /**
     * 注册邀请信息（CookieUtil 从扫码结果写入）
     */
    public static String r_type = "";
    public static String r_coid = "";
    public static String r_name = "";
    public static String r_phone = "";

    /**
     * WMS 提交延迟（毫秒）
     */
    public static int wms_POST_DELAY_TIME = 4000;

    /**
     * 每次请求都带上的设备公参（__BASEPARAM）
     */
    public static BaseParam sBaseParam = new BaseParam();

    /**
     * Returns the value as text, "" when the key is unknown.
     */
    public static String getMapVal(String key) {
        if (!DB2Map) {
            loadDb2Map();
        }
        Object val = map.get(key);
        if (val == null) {
            return "";
        }
        return val.toString();
    }

    /**
     * Keeps the value in memory and in the HashHelp table.
     */
    public static void setMapVal(String key, String val) {
        map.put(key, val);
        try {
            new HashHelp(Small.getContext()).set(key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadDb2Map() {
        try {
            List<com.tortarel.JustErp.lib.logic.model.Hash> list = new HashHelp(Small.getContext()).getAll();
            if (list != null) {
                for (com.tortarel.JustErp.lib.logic.model.Hash hash : list) {
                    if (!map.containsKey(hash.getKey())) {
                        map.put(hash.getKey(), hash.getVal());
                    }
                }
            }
            DB2Map = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
