/*
 * Warehouse settings kept as public fields, each starting with a default that holds until a value
 * is assigned. The post delay is in seconds here, and its default of 4 matches the 4000 ms default
 * of AppConfig.wms_POST_DELAY_TIME. LogisticsCompanys, SkuSubstringSetting and Partners have no
 * initializer and stay null until set.
 */
package com.tortarel.JustErp.lib.logic.model.base;

import java.util.HashMap;
import java.util.List;

/**
 * 仓储（WMS）设置，以 JSON 保存在 WmsConfig 中
 */
public class WMSSettingModel {
    /**
     * 是否启用唯一码
     */
    public Boolean SkuSnActivated = false;
    /**
     * SkuSnActivated, NumSkuSNLength and MaxPackIdLength are boxed, so unlike the primitive fields
     * they can hold null, and unboxing a null one throws NullPointerException.
     */
    public Integer NumSkuSNLength = 6;
    public Integer MaxPackIdLength = 32;
    public boolean PackActivated = false;
    /**
     * 层高（0 视为 1）
     */
    public int LayerCount = 1;
    public int MixHeight = 72;
    public boolean SeedQty = false;
    public boolean OrderCode = false;
    public boolean SingleWaveBindOrder = false;
    public HashMap<String, String> LogisticsCompanys;
    public String CheckLidType = "";
    public boolean ScanLid = false;
    public boolean PrintOrder = false;
    public boolean PrintOrderReplaceExpress = false;
    public boolean PickSplit = false;
    public long CompanyId = 0;
    public boolean PickLoss = false;
    public boolean PickSeed = false;
    public String PickSeedShowType = "table";
    public boolean CheckQty = false;
    public boolean AllowMixed = false;
    public boolean CheckOnlyLid = false;
    /**
     * PickType 枚举名
     */
    public String PickType = "None";
    public boolean BinMultipleSku = false;
    public boolean P2DEnable = false;
    /**
     * 扫描商品编码是否允许通配符 "*"
     */
    public boolean SkuContrainAsterisk = false;
    /**
     * WMS 提交延迟（秒）
     */
    public int WMS_POST_DELAY_TIME = 4;
    public boolean ProducedBatchSkuPack = false;
    /**
     * 一个商品只放一个库位
     */
    public boolean SkuOnlyOneBin = false;
    /**
     * 商品编码截取规则
     */
    public List<SkuSubstringSettingBean> SkuSubstringSetting;
    /**
     * 货主
     */
    public List<PartnersBean> Partners;

    /**
     * One rule for cutting a scanned code; enabled starts false, so a rule does nothing until it
     * is turned on.
     */
    public static class SkuSubstringSettingBean {
        public boolean enabled;
        /**
         * 编码长度，空或不大于 0 表示不限
         */
        public Integer sku_len;
        /**
         * 编码前缀
         */
        public String sku_first;
        /**
         * 截取起点（从 1 开始）
         */
        public int start_position = 1;
        /**
         * Boxed like sku_len, so it is null unless set.
         */
        public Integer sub_len;
    }

    /**
     * Pairs an owner id with its display name, both text.
     */
    public static class PartnersBean {
        public String CoId;
        public String CoName;
    }
}
