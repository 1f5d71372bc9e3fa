/*
 * Copies a loaded GlobalConfig into app-wide state and clears it again. setGlobalConfigSuccess
 * persists the whole config through SmallApp, stores bus_no in JustSP and pushes each feature flag
 * into SmallApp's setters and fields. resetGlobalConfig empties the stored config and bus_no and
 * puts each of those flags back to the value a new GlobalConfig starts with. A null config is
 * handled as a reset.
 */
package com.tortarel.juhuotong.util;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;

/**
 * 全局配置（LoadUserConfig / LoadUserFullConfig 的结果）的保存与重置
 */
public class GlobalConfigUtil {

    /**
     * Stores the loaded config (SmallApp reads it back with getGlobalConfig), the shop number
     * ("bus_no") and the flags SmallApp keeps only in memory.
     */
    public static void setGlobalConfigSuccess(GlobalConfig config) {
        if (config == null) {
            resetGlobalConfig();
            return;
        }
        SmallApp app = SmallApp.instance();
        app.saveLocalGlobalConfig(config);
        // A null bus_no is stored as the empty string, the same value a reset writes.
        JustSP.getInstance().addJustSetting("bus_no", config.bus_no == null ? "" : config.bus_no);
        app.setIs_purchase_push_calc_ar(config.is_purchase_push_calc_ar);
        app.setCompany_min_Stock(config.company_min_Stock);
        app.setIsSaveHisCostPrice(config.is_save_his_cost_price);
        app.setIsOnlyUseArrears(config.is_only_use_arrears);
        app.setPackActivated(config.pack_activated);
        // Advanced edition is on only when jht_v equals VERSION_SUPPER. Because equals is called
        // on the constant, a null jht_v gives false rather than throwing.
        app.setAdvancedEdition(GlobalConfig.VERSION_SUPPER.equals(config.jht_v));
        app.enable_order_date = config.enable_order_date;
        app.is_custom_paydate = config.is_custom_paydate;
    }

    /**
     * 登出或拉取失败时清空全局配置，恢复默认值。
     */
    public static void resetGlobalConfig() {
        // The stored settings are cleared before the SmallApp null check, so they are emptied even
        // when no app instance exists.
        JustSP.getInstance().addJustSetting(AbstractSP.KEY_GLOBALCONFIG_LIST, "");
        JustSP.getInstance().addJustSetting("bus_no", "");
        SmallApp app = SmallApp.instance();
        if (app == null) {
            return;
        }
        // A newly built GlobalConfig supplies the defaults, so changing a field's initial value
        // there changes what a reset restores. Advanced edition is set to false directly.
        GlobalConfig defaults = new GlobalConfig();
        app.setIs_purchase_push_calc_ar(defaults.is_purchase_push_calc_ar);
        app.setCompany_min_Stock(defaults.company_min_Stock);
        app.setIsSaveHisCostPrice(defaults.is_save_his_cost_price);
        app.setIsOnlyUseArrears(defaults.is_only_use_arrears);
        app.setPackActivated(defaults.pack_activated);
        app.setAdvancedEdition(false);
        app.enable_order_date = defaults.enable_order_date;
        app.is_custom_paydate = defaults.is_custom_paydate;
    }
}
