/*
 * Flat mutable record of a scanned item. Text fields start as "" and numbers as 0, so unset values
 * read as empty rather than null, except items.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描得到的商品信息（CommonRequest.getSkuInfo 从服务器返回值填充）
 */
public class SkuInfo {
    /**
     * 用户扫描的条码
     */
    public String ScanSkuId = "";
    /**
     * 服务器返回的 ScanSkuId（唯一码前缀）
     */
    public String NumSkuId = "";
    public String SkuId = "";
    public String SkuCode = "";
    public String PropertiesValue = "";
    public String IId = "";
    public String pic = "";
    /**
     * enabled keeps the flag as a number and EnableString as text; both start at 1, and nothing
     * here keeps them in step.
     */
    public int enabled = 1;
    public String EnableString = "1";
    public String name = "";
    public String bin = "";
    /**
     * 是否唯一码
     */
    public boolean IsSkuSN = false;
    public String sku_type = "";
    public int Qty = 0;
    public int SupplierId = 0;
    public String SupplierName = "";
    public int SubPackQty = 0;
    /**
     * 组合装明细
     */
    public List<SkuInfo> items;
    /**
     * 明细的单条规格数量
     */
    public int src_qty = 0;
    /**
     * 扫描原文、条码中带的数量和库位
     */
    public String srcScanTxt = "";
    public int scanQty = 0;
    public String scanBin = "";
    /**
     * 已扫描的唯一码
     */
    public List<String> skuSnsList = new ArrayList<String>();
}
