/*
 * Keeps one shared instance that reads and writes a single boolean setting under the key
 * "app_property" through JustSP. setAppProperty stores true for any non-empty string and false for
 * null or empty. isFactoryVersion reads the value back and returns false when nothing has been
 * stored. resetAppProperty passes an empty string, so it always stores false.
 */
package com.tortarel.juhuotong.ui.factory;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

/**
 * 负责与本地sp相关的数据保存和读取
 *
 */
public class FactoryDataManager {

    public static final String APP_PROPERTY = "app_property";//app属性




    private static FactoryDataManager dataManager;

    public static FactoryDataManager getInstance() {
        // The nested holder class is initialised on its first access, so the instance is built
        // once, on the first call. The static field only caches that same object.
        dataManager = FactoryDataManager.FactoryDataManagerInstance.instance;
        return dataManager;
    }

    private static class FactoryDataManagerInstance {
        private static final FactoryDataManager instance = new FactoryDataManager();
    }

    /**
     * 是否为工厂版
     */
    public boolean isFactoryVersion() {
        return JustSP.getInstance().getJustSettingBoolean(APP_PROPERTY, false);
    }

    public void setAppProperty(String property) {
        JustSP.getInstance().addJustSettingBoolean(APP_PROPERTY, property != null && !property.isEmpty());
    }

    public void resetAppProperty() {
        getInstance().setAppProperty("");
    }


}
