/*
 * Reports usage and error events for analytics. Most methods build a map of attributes whose
 * values start with the stored company name, often followed by the user name, joined by "-". Each
 * map goes under a fixed event id both to Umeng through MobclickAgent and to StatUtils with
 * MapiConfig.URL_ROOT; addGetWmsErrorEvent sends to Umeng only. getPrintTypeStr turns print
 * template codes into labels for the print events. addNewVersionEvent keeps a stored date so it
 * reports once per date unless reset.
 */
package com.tortarel.juhuotong.util;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.StatUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengEvent {
    //友盟事件
    public static void addBillingvent(Context context,String value) {
        Map<String,Object> map = new HashMap<>();
        map.put(value, 1);
        map.put("company", JustSP.getInstance().getUserCoName() + "-" + value);
        map.put("user", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + value);
        MobclickAgent.onEventObject(context, "release-billing", map);
        StatUtils.instance.sendEvent("release-billing",map,MapiConfig.URL_ROOT);
    }

    //友盟事件
    public static void addReportEvent(Context context,String value) {
        Map<String,Object> map = new HashMap<>();
        // Keys are used exactly as spelled, including "company-reoprt".
        map.put("company-reoprt", JustSP.getInstance().getUserCoName() + "-" + value);
        map.put("user-report", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + value);
        map.put("report", value);
        MobclickAgent.onEventObject(context, "report-release", map);
        StatUtils.instance.sendEvent("report-release",map,MapiConfig.URL_ROOT);
    }

    //打印事件
    public static void addPrintEvent(Context context,String value,String ErrorStr) {
        String billType = getPrintTypeStr(value);
        Map<String,Object> map = new HashMap<>();
        String errorType = "";
        if(!StringUtil.isEmpty(ErrorStr)) {
            map.put("errorMsg", ErrorStr);
            errorType = "-error";
        }
        map.put("company-print" + errorType, JustSP.getInstance().getUserCoName() + "-" + billType);
        map.put("user-print" + errorType, JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + billType);
        map.put("print" + errorType, billType);
        MobclickAgent.onEventObject(context, "print-release", map);
        StatUtils.instance.sendEvent("print-release",map,MapiConfig.URL_ROOT);
    }

    /**
     * Maps a known print template code to its display label and returns any other code unchanged.
     * A null code throws NullPointerException from the string switch.
     */
    public static String getPrintTypeStr(String value){
        switch (value){
            case "SaleOrder":
                value = "销售单";
                break;
            case "ItemSku":
                value = "条码";
                break;
            case "SaleReturnOrder":
                value = "销售退货";
                break;
            case "PurchaseInOrder":
                value = "采购入库";
                break;
            case "PurchaseOutOrder":
                value = "采购退货";
                break;
            case "PaymentVoucher":
                value = "供应商付款凭证单";
                break;
            case "ReceiptVoucher":
                value = "收款凭证单";
                break;
            case "Settlement":
                value = "采购商清账打印";
                break;
            case "SaleOrdersSummary":
                value = "合并打印";
                break;
            case "InoutOrder":
                value = "分批发货";
                break;
            case "AllocationOrder":
                value = "调拨单";
                break;
            case "PurchaserItemSku":
                value = "采购商条码";
                break;
            case "Statements":
                value = "多账单";
                break;
            case "Handover":
                value = "交接单";
                break;
            case "HandoverManifest":
                value = "快递交接单";
                break;
        }
        return value;
    }

    //新版统计
    public static void addNewVersionEvent(Context context,boolean isReset) {
        // Reports when isReset is true, when no date is stored, or when the stored date differs
        // from today in DateUtil.YMD format. A reset call also overwrites the date, so a later
        // login on the same day is not reported.
        String versionCountDate = JustSP.getInstance().getJustSetting("version_count_date");
        String nowTime = DateUtil.getNowTime(DateUtil.YMD);
        if (isReset || StringUtil.isEmpty(versionCountDate) || !versionCountDate.equals(nowTime)) {
            // The label marks a reset or a login and is followed by the current clock time.
            String timeStr = (isReset ? " 重置 " : " 登录 ") + DateUtil.getNowTime("HH:mm:ss");
            String companyTime = JustSP.getInstance().getUserCoName() + timeStr;
            String userCompanyTime = JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + timeStr;
            // The isNewVersion setting defaults to true and decides whether the new or the old set
            // of keys is filled.
            boolean isNewVersionAPP = JustSP.getInstance().getJustSettingBoolean("isNewVersion", true);
            String countStr = isNewVersionAPP ? "新版使用次数" : "旧版使用次数";
            Map<String, Object> map = new HashMap<>();
            map.put("versionCount", countStr);
            if (isNewVersionAPP) {
                map.put("newVersionCount", "新版使用次数");
                map.put("newVersionCompany", companyTime);
                map.put("newVersionUser", userCompanyTime);
            } else {
                map.put("oldVersionCount", "旧版使用次数");
                map.put("oldVersionCompany", companyTime);
                map.put("oldVersionUser", userCompanyTime);
            }
            MobclickAgent.onEventObject(context, "newVersion-release", map);
            JustSP.getInstance().addJustSetting("version_count_date", nowTime);
            StatUtils.instance.sendEvent("newVersion-release",map,MapiConfig.URL_ROOT);
        }
    }

    /**
     * Sends the print label under the key "narmal", as spelled, along with a company-prefixed
     * copy.
     */
    public static void addPrintTagsEvent( Context context,String value) {
        String billType = getPrintTypeStr(value);
        Map<String, Object> map = new HashMap<>();
        map.put("narmal", billType);
        map.put("company", JustSP.getInstance().getUserCoName() + "-" + billType);
        MobclickAgent.onEventObject(context, "printTags-release", map);
        StatUtils.instance.sendEvent("printTags-release",map,MapiConfig.URL_ROOT);
    }

    public static void addOrderRepeatShowEvent(Context context,boolean isApp ,String info){
        Map<String, Object> map = new HashMap<>();
        // Company, user and the current time are appended to the caller's info, and isApp chooses
        // between the appBug and webBug keys.
        info += " " + JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + DateUtil.getNowTimeStr();
        map.put(isApp ? "appBug" : "webBug", info);
        MobclickAgent.onEventObject(context, "orderRepeatShow", map);
        StatUtils.instance.sendEvent("orderRepeatShow",map,MapiConfig.URL_ROOT);
    }

    public static void addOrderTabsEvent(Context context,String index) {
        String orderTabCount = JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + index;
        Map<String, Object> map = new HashMap<>();
        map.put("user-orderTab", orderTabCount);
        MobclickAgent.onEventObject(context, "orderTab-release", map);
        StatUtils.instance.sendEvent("orderTab-release",map,MapiConfig.URL_ROOT);
    }

    /**
     * Same attribute shape as addDrpPriceErrorEvent; the two differ only in event id.
     */
    public static void addSalePriceErrorEvent(Context context, String orderNo){
        Map<String, Object> map = new HashMap<>();
        map.put("price", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + orderNo);
        MobclickAgent.onEventObject(context, "salePriceError", map);
        StatUtils.instance.sendEvent("salePriceError",map,MapiConfig.URL_ROOT);
    }

    public static void addDrpPriceErrorEvent(Context context, String orderNo){
        Map<String, Object> map = new HashMap<>();
        map.put("price", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + orderNo);
        MobclickAgent.onEventObject(context, "drpPriceError", map);
        StatUtils.instance.sendEvent("drpPriceError",map,MapiConfig.URL_ROOT);
    }

    /**
     * Like the price error events, but with the current time appended after the order number.
     */
    public static void addUpdatePriceEvent(Context context, String orderNo){
        Map<String, Object> map = new HashMap<>();
        map.put("price", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + orderNo + "   " + DateUtil.getNowTimeStr());
        MobclickAgent.onEventObject(context, "updatePrice", map);
        StatUtils.instance.sendEvent("updatePrice",map,MapiConfig.URL_ROOT);
    }

    /**
     * The value joins the stored "login_name_text" setting with the error message, not the company
     * and user names.
     */
    public static void addCatchErrorEvent(Context context, String orderNo, String errorMsg){
        Map<String, Object> map = new HashMap<>();
        map.put("error", JustSP.getInstance().getJustSetting("login_name_text") + "-"  + errorMsg);
        MobclickAgent.onEventObject(context, "catchError", map);
        StatUtils.instance.sendEvent("catchError",map,MapiConfig.URL_ROOT);
    }

    /**
     * Puts order number, time and error message after company and user, and goes to MobclickAgent
     * only, with no StatUtils call.
     */
    public static void addGetWmsErrorEvent(Context context, String orderNo, String errorMsg){
        Map<String, Object> map = new HashMap<>();
        map.put("error", JustSP.getInstance().getUserCoName() + "-" + JustSP.getInstance().getUserName() + "-" + orderNo + "  " + DateUtil.getNowTimeStr() + "-" + errorMsg);
        MobclickAgent.onEventObject(context, "getWmsError", map);
    }

}
