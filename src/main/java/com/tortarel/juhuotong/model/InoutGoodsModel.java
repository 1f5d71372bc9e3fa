/*
 * Serializable row of a goods in/out report. Every string field starts empty rather than null.
 * skus holds nested rows of the same type, so one entry can carry its own list of sub-rows.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;
import java.util.ArrayList;

public class InoutGoodsModel implements Serializable {
    public String i_id = "";//款哈
    public String sku_id = "";//规格
    public String pic = "";//图片
    public String properties_value = "";//商品名称
    public String drp_co_id_qty = "";//客户数
    public String drp_co_name = "";//店铺名称
    public String drp_co_id = "";//店铺id
    public String stock_qty = "";//库存
    public String sale_qty = "";//可售数
    public String out_qty = "";//出库数
    public String lack_qty = "";//缺货数
    public ArrayList<InoutGoodsModel> skus = new ArrayList<>();//sku信息
    public String o_id = "";//款式编码
    public String shop_name = "";
    public String name = "";
    public String creator_name = "";//店铺
    public String warehouse = "";
}
