/*
 * One colour of a style with its SKUs and selected quantities; new instances start with empty
 * strings, zero counts, the sale bill type and a null skus list.
 */
package com.tortarel.juhuotong.model.sku;

import com.tortarel.juhuotong.model.BillType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 颜色列表和其下面的尺码信息带数量
 */

public class ColorSkusModel implements Serializable {

    public String color = "";
    public String i_id = "";
    public String name = "";
    public String pic = "";
    public String goodsPic = "";
    public int color_checked_qty = 0;
    public BillType billType = BillType.SALE;

    public ArrayList<SkuCheckModel> skus;
    public int checked_qty;

    public ColorSkusModel() {

    }
}
