package com.example.purchaselibrary.model;

import java.io.Serializable;

/**
 * 采购模块的sku（商品规格）。Serializable, because ProductModel holds lists of it and is passed
 * between screens; fastjson fills and writes the public fields by name.
 */
public class SkuModel implements Serializable {

    public String sku_id;//商品编码
    public String i_id;//款式编码
    public String name;//商品名称
    public String pic;//图片
    public String properties_value;//颜色规格，如 "红色;L"
    public String color;//颜色（从 properties_value 解析）
    public String size;//尺码（从 properties_value 解析）
    public String supplier_name;//供应商名称

    public String qty;//数量
    public String cost_price;//进价
    public String take_qty;//待拿数量（建议拿货页为本次拿货数量）
    /**
     * 本次拿货数量, edited on the purchase-order detail page.
     */
    public int taking_qty;
    /**
     * 已拿数量, worked out as qty - take_qty when the order detail is bound.
     */
    public int takedQty;

    public String status;//状态，"作废" 时半透明显示
    public String delivery_date;//到货日期，空为正常供货
    public String first_order_date;//最早下单时间

    public String poi_id;//采购单明细编号
    public String ioi_id;//拿货单明细编号

    public boolean isSelected;
}
