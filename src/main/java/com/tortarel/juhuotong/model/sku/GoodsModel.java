/*
 * Style-level goods record whose colour groups each hold size SKUs, so a colour plus a size names
 * one SKU; price and amount totals are strings.
 */
package com.tortarel.juhuotong.model.sku;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 款维度和其(颜色+尺码)带数量信息的 商品信息
 */

public class GoodsModel implements Serializable {

    public String i_id = "";
    public String name = "";

    public String max_sale_price;
    public String max_cost_price;
    public String i_amount;
    public int i_qty;
    public ArrayList<String> colorList;  //颜色列表
    public ArrayList<String> sizeList;  //尺码列表

    public ArrayList<ColorSkusModel> color_skus; //两层等于(颜色/尺码) 等于 sku
}
