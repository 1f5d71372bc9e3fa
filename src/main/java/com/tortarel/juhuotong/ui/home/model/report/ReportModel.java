/*
 * One report row holding item, shop, distributor and creator identity plus sale, return, profit,
 * stock, in, out and order figures, all kept as strings.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public class ReportModel {
    public String i_id; //货号
    public String sku_id; //款式编码
    public String properties_value;//规格
    public String shop_id;
    public String shop_name;
    public String name;
    public String pic;
    public String sale_qty;
    public String sale_amount;
    public String return_qty;
    public String return_amount;
    public String profit_amount;

    public String out_qty;
    public String in_qty;
    public String stock_qty;    //库存
    public String order_qty; //商品
    public String order_count; //单数量
    public String date;
    public String drp_co_id;
    public String drp_co_name;
    public String creator_name;
}
