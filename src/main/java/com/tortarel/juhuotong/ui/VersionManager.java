/*
 * Decides whether a menu is locked under the current edition read from GlobalConfig and, when it
 * is, opens VersionDetailActivity in place of the menu. titleArray lists the lockable menus;
 * DIAOBO_ORDER, the only entry in gaojieArray, stays locked until the supper edition, while the
 * others are locked only in the free edition.
 */
package com.tortarel.juhuotong.ui;

import android.app.Activity;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.ui.home.activity.VersionDetailActivity;

public class VersionManager {

    public static final String PRINT_MODEL = "自定义打印模板";
    public static final String PRINT_MODEL_SETTING = "自定义打印模板";
    public static final String SCAN_ORDER = "扫描开单";
    public static final String YANHUO = "配货验货";
    public static final String PURCHASE_ORDER = "进货单";
    public static final String OUT_ORDER = "出库单";
    public static final String DIAOBO_ORDER = "调拨单";
    public static final String SELLER_REPORT = "业务员分析";
    public static final String GOODS_REPORT = "商品分析";
    public static final String CUSTOM_REPORT = "客户分析";
    public static final String SUPPLIER_MANAGER = "供应商管理";
    public static final String ONLINE_PAY = "收款设置";
    /**
     * PRINT_MODEL and PRINT_MODEL_SETTING hold the same text, so listing both adds no extra match.
     */
    public static String[] titleArray = {SCAN_ORDER, YANHUO, ONLINE_PAY, PURCHASE_ORDER, DIAOBO_ORDER, GOODS_REPORT, CUSTOM_REPORT, PRINT_MODEL, SELLER_REPORT, SUPPLIER_MANAGER, PRINT_MODEL_SETTING};

    public static String[] gaojieArray = {DIAOBO_ORDER};

    public static boolean gotoVersionDetailActivity(Activity activity, String info) {
        // Returns false before any edition check for one hard-coded user ID, so that account never
        // sees the detail screen.
        if(JustSP.getInstance().getUserID().equals("25952")){
            return false;
        }


        // The free edition checks every menu; the normal edition checks only DIAOBO_ORDER.
        // Example: DIAOBO_ORDER in the normal edition is in titleArray and the edition is not
        // supper, so the screen opens with isGaojie true and isFreeVersion false, and true is
        // returned.
        if ((GlobalConfig.getVersion().equals(GlobalConfig.VERSION_FREE) || (GlobalConfig.getVersion().equals(GlobalConfig.VERSION_NORMAL) && info.equals(DIAOBO_ORDER)))) {
            if (hasLockMenu(info)) {
                Intent intent = new Intent(activity, VersionDetailActivity.class);
                // SUPPLIER_MANAGER is shown under the PURCHASE_ORDER name.
                intent.putExtra("menuName", info.equals(SUPPLIER_MANAGER) ? PURCHASE_ORDER : info);
                intent.putExtra("isFreeVersion", !isGaojieMenu(info));
                intent.putExtra("isGaojie", isGaojieMenu(info));
                activity.startActivity(intent);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断菜单在当前版本下是否被锁定
     *
     * @param menuName 菜单名称
     */
    public static boolean hasLockMenu(String menuName) {
        boolean isLock = false;
        for (String title : titleArray) {
            if (menuName != null && title.equals(menuName)) {
                isLock = true;
                break;
            }
        }

        // DIAOBO_ORDER is locked in every edition except supper; any other listed menu only in the
        // free edition, so PURCHASE_ORDER in the normal edition returns false. A null name always
        // returns false.
        if (menuName != null && menuName.equals(DIAOBO_ORDER)) {
            return isLock && !isSupperVersion();
        } else {
            return isLock && isFreeVersion();
        }
    }

    /**
     * True only for names in gaojieArray, which holds only DIAOBO_ORDER; null returns false.
     */
    public static boolean isGaojieMenu(String menuName) {
        boolean isLock = false;
        for (String title : gaojieArray) {
            if (title.equals(menuName)) {
                isLock = true;
                break;
            }
        }
        return isLock;
    }

    public static boolean isFreeVersion(){
        return GlobalConfig.getVersion().equals(GlobalConfig.VERSION_FREE);
    }

    public static boolean isNormalVersion(){
        return GlobalConfig.getVersion().equals(GlobalConfig.VERSION_NORMAL);
    }

    public static boolean isSupperVersion(){
        return GlobalConfig.getVersion().equals(GlobalConfig.VERSION_SUPPER);
    }

    public static String getVersion(){
       return GlobalConfig.getVersion();
    }

    public static String getVersionEndDate(){
        return GlobalConfig.getEndDate();
    }
}
