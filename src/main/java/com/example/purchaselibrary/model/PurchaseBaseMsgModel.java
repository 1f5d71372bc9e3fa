package com.example.purchaselibrary.model;

/**
 * 采购单基本信息（SearchPurchaseDetail）。
 */
public class PurchaseBaseMsgModel {
    public String po_id;//采购单号
    public String seller;//供应商
    public String total_qty;//总数量
    public String total_amount;//总金额
    public String item_type;//商品类型
    public String type;//采购类型
    public String purchaser_name;//采购员
    public String confirm_date;//审核日期
    public String wms_co_name;//收货仓库
    public String receiver_district;//收货地区
    public String receiver_address;//收货地址
    public String more_rate;//超收比例（%）
    public String tax_rate;//税率（%）
}
