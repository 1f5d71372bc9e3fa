/*
 * Flat SKU item line with identifiers, name, prices, quantity and checked values, all held as
 * strings, including checked_qty, which SkuCheckModel keeps as an int.
 */
package com.tortarel.juhuotong.model.sku;

import java.io.Serializable;

public class SkuItems implements Serializable {
    public String shop_i_id;
    public String shop_sku_id;
    public String sku_id;
    public String i_id;
    public String pic;
    public String name;
    public String properties_value;
    public String price;
    public String qty;
    public String base_price;
    public String drp_price;
    public String remark;
    public String oi_id;
    public String amount;
    public String checked_qty;
    public String checked_price;
}
