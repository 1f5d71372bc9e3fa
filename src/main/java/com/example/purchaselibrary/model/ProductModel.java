/*
 * Describes a product both as an xUtils row in the SQLite table product and as an in-memory object
 * for lists, carrying its SKUs, cost price range and selection state. Only fields with @Column are
 * mapped to the table; the SKU lists, price range, labels and UI state are not stored.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="product")
public class ProductModel implements Serializable {
    @Column(autoGen=true, isId=true,name = "gid",property ="NOT NULL")//本地gid
    private int gid;

    @Column(name="pic")
    public String pic;
    /**
     * The unique constraint with ON CONFLICT REPLACE means saving a row whose i_id already exists
     * replaces the old row instead of failing.
     */
    @Column(name="i_id" ,property ="NOT NULL UNIQUE ON CONFLICT REPLACE" )
    public String i_id;//:  string,//商家编码(唯一)
    @Column(name="c_id")
    public String c_id ;//:  string,//款式编码
    @Column(name="short_name")
    public String short_name ;//:  string,//商品简称
    @Column(name="name")
    public String name ;//:  string,//商品名称
    @Column(name="c_name")
    public String c_name ;//:  string,//款式名称
    /**
     * Numbers are kept as strings; the popup parses them with StringUtil and writes qty back as
     * the sum of SKU quantities.
     */
    @Column(name="qty")
    public String qty ;//:  int,//库存数量
    @Column(name="price")
    public String price ;//:  decimal,//吊牌价
    @Column(name="category")
    public String category ;//:  string,//商品类目
    @Column(name="created")
    public String created ;//:  datetime,//创建时间
    @Column(name="sale_price")
    public String sale_price ;//:  decimal,//直接售价
    @Column(name="cost_price")
    public String cost_price ;//:  decimal,//上次(没改)进价
    @Column(name="market_price")
    public String market_price ;// decimal,//市场价
    @Column(name="weight")
    public String weight ;//:  decimal,//重量
    @Column(name="properties_value")
    public String properties_value ;//:  string,//颜色规格
    @Column(name="sku_id")
    public String sku_id ;//:  string,//规格码
    @Column(name="autoid")
    public String autoid ;//:  int,//订单主键
    @Column(name="supplier_id")
    public String supplier_id ;//: string,//供应商编号
    @Column(name="supplier_name")
    public String supplier_name ;//: string,//供应商名称
    @Column(name="sku_type")
    public String sku_type ;

    public ArrayList<SkuModel> skus;//子商品
    /**
     * setMinAndMaxCostPrice reads items when it is non-null and falls back to skus otherwise.
     */
    public ArrayList<SkuModel> items;//子商品
    public String min_cost_price;
    public String max_cost_price;//子商品最高价
    public int taking_qty = 0;//拿货中的商品数

    public String labels;//商品标签
    public boolean isSelected;
    public String take_qty;//拿货中

    public String n;

    public String status;

    /**
     * 采购单中的颜色
     */
    public ArrayList<String> colorList;
    /**
     * 采购单中的尺码
     */
    public ArrayList<String> sizeList;


    public ArrayList<ColorSkusModel> colorSkusModels;

    public String amount;
}
