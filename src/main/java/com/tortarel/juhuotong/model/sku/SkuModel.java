/*
 * Base SKU record that SkuCheckModel extends, covering identifiers, prices, quantities, stock
 * figures, pack data and per-warehouse stock. qty, remark, skusn and sku_code start as empty
 * strings; the other strings start null.
 */
package com.tortarel.juhuotong.model.sku;

import com.tortarel.juhuotong.model.StockModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SkuModel implements Serializable {

    public String sku_id;
    public String shop_i_id;
    public String shop_sku_id;
    public String price;
    public String i_id;

    public String base_price;
    public String sale_price;
    public String drp_price;
    public String pic;
    public String name;
    public String properties_value;
    public String qty = "";
    public String remark = "";
    public String skusn = "";
    public String sku_code = "";
    public String supplier_name;
    //sku堆叠扩展字段
    public String color;
    public String size;
    public boolean hasSize;
    public String bin;

    public String stock_qty;
    public String stock_actualqty;
    public String stock_availableqty;

    public String combine_sku_id;
    public String cost_price;
    public String cost_price_origin;

    public boolean is_sku_pack;
    public int sub_pack_qty;
    public int is_inwarehouse;
    public String sku_type;
    public String category;

    public String autoid;
    public String id;
    public String lables;
    public String ioi_id;
    public String osku_id;
    public String sale_amount;
    public String order_lock;
    public String stock;

    public String last_order_price;//理论价格
    public String last_cost_price;//最近进货价

    /**
     * Per-warehouse stock has two independent fields, a map and a StockModel list, so filling one
     * does not fill the other.
     */
    public HashMap<String, String> qty_map; //不同仓库sku的库存量
    public ArrayList<StockModel> qty_mp; //不同仓库sku的库存量
}
