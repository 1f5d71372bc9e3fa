/*
 * Style record that xUtils maps to the product table. Only fields marked with @Column are stored;
 * the others, such as isSelected, the price range, and the SKU, size, colour and label lists, live
 * in memory only. i_id is the primary key and may not be null.
 */
package com.tortarel.juhuotong.model.sku;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 款的库存数量
 */

@Table(name = "product")
public class ProductModel implements Serializable {
    /**
     * autoGen false means the database does not create i_id, so it must be set before a row is
     * saved.
     */
    @Column(autoGen = false, isId = true, name = "i_id", property = "NOT NULL")
    public String i_id;

    @Column(name = "autoid")
    public String autoid;

    @Column(name = "supplier_id")
    public String supplier_id;

    @Column(name = "supplier_name")
    public String supplier_name;

    @Column(name = "name")
    public String name;

    @Column(name = "pic")
    public String pic;

    @Column(name = "category")
    public String category;

    @Column(name = "sale_price")
    public String sale_price;

    @Column(name = "price")
    public String price;

    @Column(name = "cost_price")
    public String cost_price;

    @Column(name = "market_price")
    public String market_price;

    @Column(name = "properties_value")
    public String properties_value;

    @Column(name = "c_name")
    public String c_name;

    @Column(name = "c_id")
    public String c_id;

    @Column(name = "sku_id")
    public String sku_id;

    @Column(name = "sku_type")
    public String sku_type;

    @Column(name = "weight")
    public String weight;

    @Column(name = "short_name")
    public String short_name;

    @Column(name = "created")
    public String created;

    /**
     * Stored as a string column like the price columns, so it must be parsed before any counting.
     */
    @Column(name = "qty")
    public String qty;  //款的库存

    public boolean isSelected;

    public String remark;
    public String n;

    //按款退货
    public String max_price;
    public String min_price;
    public int onsale;
    public ArrayList<String> sizeList; // 款的尺码列表
    public ArrayList<String> colorList;//款的颜色列表
    public ArrayList<SkuModel> skus; //款下面所有的sku列表(颜色/尺寸)/
    public ArrayList<String> item_labels; //款的标签列表

    public String labels; //标签拼接的字符串
    public ArrayList<ColorSkusModel> colorSkusModels;
}
