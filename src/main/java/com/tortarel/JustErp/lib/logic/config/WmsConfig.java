/*
 * Keeps one shared WMS settings object as JSON text under the single key "WMSSettingModel" in
 * JustSP storage. Both save overloads write that key, and getConfig reads it back, falling back to
 * a fresh default model when nothing is stored.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 配置
 */
public class WmsConfig {

    private static WmsConfig wmsConfig;

    public static WmsConfig getInstance() {
        if (wmsConfig == null) {
            wmsConfig = new WmsConfig();
        }
        return wmsConfig;
    }

    JustSP justSP = new JustSP();

    /**
     * 保存当前设置
     */
    public void save(WMSSettingModel wmsSettingModel) {
        justSP.addJustSetting("WMSSettingModel", JSON.toJSONString(wmsSettingModel));
    }

    /**
     * Stores the string exactly as given, without parsing it, so getConfig later parses whatever
     * text was saved here.
     */
    public void save(String wmsSettingModelJson) {
        justSP.addJustSetting("WMSSettingModel", wmsSettingModelJson);
    }

    /**
     * 获取当前设置
     */
    public WMSSettingModel getConfig() {
        String wmsSettingModelJson = justSP.getJustSetting("WMSSettingModel");
        if (StringUtil.isEmpty(wmsSettingModelJson)) {
            return new WMSSettingModel();
        }
        return JSON.parseObject(wmsSettingModelJson, WMSSettingModel.class);

    }
}
