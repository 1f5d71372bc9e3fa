/*
 * Wraps the private SharedPreferences file JUST_SYSTEM_CONFIG with helpers to get, put and remove
 * strings and booleans, and keeps a typed store for the company type. It also holds the key names
 * that subclasses and callers share. Every write opens its own Editor and calls commit(), so it is
 * stored synchronously and the success flag is dropped. The company type is saved as fastjson text
 * under KEY_COMPANY_TYPE: setCompanyType writes it and getCompanyType parses it back with
 * fallbacks.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class AbstractSP {
    public static final String IS_NEW_VERSION = "isNewVersion";
    protected Context context;
    /**
     * Preference file name; AppSetting opens a file with the same name, so both classes read and
     * write one store.
     */
    private String JUST_SYSTEM_CONFIG = "JUST_SYSTEM_CONFIG";

    protected SharedPreferences sharedPreferences;

    public static final String COOKIE_GI_KEY = "_gi";
    public static final String COOKIE_FW_KEY = "jht-fw";
    public static final String COOKIE_GI_NAME = "cookie_gi";
    public static final String COOKIE_FW_NAME = "cookie_fw";
    public static final String MIN_MODIFIED = "min_modified";
    public static final String DRP_BEGIN_DATE = "drp_begin_date";
    public static final String GOODS_BEGIN_DATE = "goods_begin_date";
    public static final String PRINTER_NAME = "printer_name";

    public static final String HAS_BIND_DRPS = "has_bind_drps";

    public static final String LOGINED_ACCOUNT = "loginedAccout";
    public static final String KEY_PAYTYPE = "payType";

    public static final String KEY_SCAN_EMS = "scanEms";

    public static final String KEY_MANAGER_ROLE = "key_manager_role";
    public static String KEY_ECHO_SNS = "key_echo_sns";

    public static final String KEY_PFKD_PRODUCTS_INDEX = "key_pfkd_products_index";
    public static final String KEY_PURCHASE_SEARCH_MODEL = "purchaseSearchModle";
    public static String KEY_END_SOUND_INDEX = "key_end_sound_index";  // setting 提示音

    public static String KEY_SEED_NUM_SOUND_INDEX = "key_seed_num_sound_index";  // SeedActivity 提示音
    public static String KEY_SEED_END_SOUND_INDEX = "key_seed_end_sound_index";  // SeedActivity 提示音
    public static String KEY_END_SYSTEM_SOUND_INDEX = "key_end_system_sound_index";  // 系统提示音
    public static String KEY_WAREHOUSE_LIST = "key_warehouse_list";//仓库列表
    public static String KEY_DRP_LIST = "key_drp_list";//分销商信息列表
    public static String KEY_GLOBALCONFIG_LIST = "key_globalconfig_list";//globalconfig列表
    public static String KEY_SUPPLIER_LIST = "key_supplier_list";//供应商列表
    public static String KEY_SELECT_WAREHOUSE = "key_select_warehouse";; //出入库单 选中的仓库,公共的
    public static final String KEY_COMPANY_TYPE = "key_company_type"; // 公司类型
    public static final String KEY_LOCK_MOVE_BOX = "moveBoxLock";
    public static final String CHOOSE_GOODS_MODEL = "choose_goods_model";

    public static final String KEY_STALL_MENU = "key_stall_menu"; // 档口货品列表menu 是否可见
    public static final String KEY_STALL_NOPRINT_JIANMA = "key_stall_print_jianma"; // 档口货品列表 无码子 打印 码子
    public static final String KEY_STALL_PRINT = "key_stall_print"; // 档口货品列表 打印还是分享
    public static final String KEY_STALL_PRINT_COUNT = "key_stall_print_count";//档口打印数量

    // 开单员
    public static final String KEY_BILLING_DEFAULT = "key_billing_default";


    /**
     * Keeps the application context so a short-lived caller context is not held. The preferences
     * are opened by file name, so any context of the app reaches the same file.
     */
    public AbstractSP(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = context.getSharedPreferences(JUST_SYSTEM_CONFIG, Context.MODE_PRIVATE);
    }


    /**
     * commit() blocks until the value is written, but the boolean it returns is ignored, so a
     * failed write goes unnoticed by callers.
     */
    public void addJustSetting(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * An absent key gives an empty string rather than null, so callers such as isPdaDevice in
     * JustSP can call equals on the result directly.
     */
    public String getJustSetting(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getJustSetting(String key, String _default) {
        return sharedPreferences.getString(key, _default);
    }


    public boolean getJustSettingBoolean(String key, boolean _default) {
        return sharedPreferences.getBoolean(key, _default);
    }

    public void addJustSettingBoolean(String key, boolean b) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, b);
        editor.commit();
    }

    /**
     * Deletes the key, so later reads fall back to their defaults; overwriting with an empty
     * string, as clearLastUserCache does, leaves the key present.
     */
    public void removeJustSetting(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Stores the JSON text that fastjson produces for the value; getCompanyType parses it back.
     */
    public void setCompanyType(CompanyType type) {
        addJustSetting(KEY_COMPANY_TYPE, JSON.toJSONString(type));
    }

    /**
     * There are three outcomes: text that StringUtil.isEmpty treats as empty yields SUPPLIER, text
     * fastjson cannot parse into CompanyType yields PURCHASER, and anything else is the parsed
     * value. Because clearLastUserCache stores empty text under this key, the type reads as
     * SUPPLIER after it runs.
     */
    public CompanyType getCompanyType() {
        CompanyType type = CompanyType.PURCHASER;
        String str = getJustSetting(KEY_COMPANY_TYPE, "");
        if (StringUtil.isEmpty(str)) {
            getJustSettingBoolean("isJhtVersion", true);
            return CompanyType.SUPPLIER;
        } else {
            try {
                return JSON.parseObject(str, CompanyType.class);
            } catch (Exception e) {
                return type;
            }
        }
    }
}
