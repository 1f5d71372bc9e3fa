/*
 * Holds the app's server addresses as static strings: mutable root hosts, plus relative Android
 * paths that are appended to a root. isTest and changePublicRoot reassign URL_ROOT, and URL()
 * picks the API host from whatever URL_ROOT holds at call time. changePublicRoot edits
 * URL_ROOT_PUBLIC itself, so a later isTest(false) restores the edited public root, not URL_HOME.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class MapiConfig {
    public static String MESSAGE_UPLOAD_PATH = "";
    public static String URL_HOME = "https://app1.erpcloud.example";
    // 初始值与 URL_ROOT_PUBLIC 相同
    public static String URL_ROOT=URL_HOME;
    public static String URL_ROOT_TEST="https://demo.erptest.example";

    public static final String URL_ROOT_PUBLIC_TEMP = "http://203.0.113.10";
    /**
     * Not final, because changePublicRoot rewrites it in place and the edit stays for later reads.
     */
    public static String URL_ROOT_PUBLIC=URL_HOME;
    public static final String URL_APP_URL = "/mobile/version.aspx?from=Android&action=download";
    //--------------------/api开始--------------------
    public static final String URL_API = "/mobile/api.aspx?from=Android&platform=Android";
    public static String URL_CODE = URL_API + "&method=user.sendCode&channel=jht";
    public static final String URL_CHECKCODE = "/mobile/api.aspx?from=Android&method=user.checkCode";
    public static final String URL_REG = "/mobile/api.aspx?from=Android&method=user.register";
    public static final String URL_FIND_PASS = "/mobile/api.aspx?from=Android&method=user.resetPwd";
    public static final String URL_UPDATE_PASS = "/mobile/api.aspx?from=Android&method=user.changePwd";
    public static final String URL_SET_MSG = "/mobile/h5/setting/msg/index.aspx";
    /**
     * Ends with "token=", so callers append the device token value directly.
     */
    public static String URL_TOKEN= URL_API+"&apptype=SC&method=user.deviceToken&token=" ;
    //--------------------/api结束--------------------

    /**
     * 获取接口根地址
     */
    public static String URL() {
        // Any root that does not contain the public domain, including URL_ROOT_TEST, maps to the
        // test API host.
        if (URL_ROOT.contains("erpcloud.example")) {
            return "https://api.erpcloud.example";
        } else {
            return "http://test-api.erptest.example";
        }
    }

    /**
     * 切换测试/线上根地址
     */
    public static void isTest(boolean isTest) {
        if (isTest) {
            URL_ROOT = URL_ROOT_TEST;
        } else {
            // Restores the public root as it currently stands, including any subdomain edit made
            // by changePublicRoot.
            URL_ROOT = URL_ROOT_PUBLIC;
        }
    }

    /**
     * 设置访问环境
     */
    public static void changePublicRoot(String cid, boolean isTest) {
        // An empty cid leaves both roots untouched.
        if (StringUtil.isEmpty(cid)) return;
        cid = "w" + cid;
        // Every "www" in the public root becomes "w" plus the cid; for example, cid "12" turns
        // "www" into "w12".
        URL_ROOT_PUBLIC = URL_ROOT_PUBLIC.replace("www",cid);
        // In test mode only the public root is edited; URL_ROOT keeps the test host until
        // isTest(false) is called.
        if (!isTest) {
            URL_ROOT = URL_ROOT_PUBLIC;
        }

    }
    public static final String URL_START = "/mobile/h5/erp.aspx";
    public static final String URL_LOGIN = "/login.aspx?from=Android";
    public static final String URL_SCAN = "/mobile/scan.aspx?i=";
    /**
     * This path and URL_SCAN end with "i=", so the caller appends the scanned identifier.
     */
    public static final String URL_SCAN_LOGIN = "/mobile/scan.aspx?from=Android&type=login&i=";

    public static final String URL_SEARCH = "/mobile/h5/erp/order/list.aspx?search=";
    public static final String URL_USER_EDIT = "/mobile/user/";
    public static final String URL_MSG = "/mobile/msg.aspx";
    public static final String URL_NEW = "http://www.pgyer.com/justErp-a";
    public static final String URL_WORK = "/mobile/h5/work.aspx";
    public static final String URL_WORK_GROUP = "/mobile/service/crm/workgroup.aspx";
    public static final String URL_CLIENT = "/mobile/service/crm/customer.aspx";
    public static final String URL_VISIT = "/mobile/service/crm/visit.aspx";
    /**
     * Ends with "version=" for the caller to append the app version.
     */
    public static String URL_ABOUT = "/mobile/about.aspx?from=Android&version=";

    public static String URL_IO_TEST = "/mobile/h5/demo/m.aspx";//离线webview首页测试路径
    public static final String URL_SEED_WAVE = "/app/wms/Wave/SeedWave.aspx";//播种墙
    public static final String URL_SC = "/app/scm/SC/StoreSc.aspx";//委外
    public final static String URL_WMS_SETTING="/mobile/service/base/setting.aspx";
    public final static String URL_ALLOCATE="/mobile/service/wms/allocate.aspx";
    /**
     * Both start empty and are non-final, so their values are assigned at runtime.
     */
    public static  String WMS_MAIN_MENU_TITLE="";
    public static  String WMS_MAIN_MENU_URL="";


    public final static String URL_VER="/mobile/version.aspx?from=NewAndroid";

    public final static String URL_SUPPLIER="/mobile/h5/scm/bind/supplier.aspx?from=Android";
    public final static String URL_PURCHASER="/mobile/h5/scm/bind/purchaser.aspx?from=Android";
    public final static String URL_DISTRIBUTOR="/mobile/h5/plus/distributor.aspx?from=Android";
    public final static String URL_SUPPLIER_2="/mobile/h5/plus/supplier2.aspx?ud=";



}
