/*
 * Data holder for one SKU record, with public fields named after snake_case reply keys and no
 * logic. Most values, including prices and quantities such as shop_qty, are kept as strings. Only
 * ids, flags, sku_qty and stock_status are ints.
 */
package com.tortarel.juhuotong.ui.stock;

public class SkuInfoReponsedBean {
	public int c_id;
	public String sku_id;
	public String name_old;
	public String brand_id;
	public String short_name;
	public String i_id;
	public String sku_type;
	public String supplier_id;
	public String sku_code;
	public String supplier_sku_id;
	public String properties_id;
	public String properties_value;
	public String supplier_name;
	public String color;
	public String creator_name;
	public String color_hex;
	public int enabled;
	/**
	 * Unlike sku_qty, this quantity is a String, so callers must parse it themselves.
	 */
	public String shop_qty;
	public String sku_id_old;
	public String item_type;
	/** 货位 */
	public String bin;
	/** 品牌 */
	public String brand;
	public int co_id;
	public String category;
	public String pic;
	public String supplier_i_id;
	public String creator;
	public String pic_big;
	public String color_id;
	public String sku_tag;
	public String name;
	public String sale_price;
	public String market_price;
	public String l;
	public String w;
	public String h;
	public String weight;
	public String cost_price;
	public String remark;
	public int autoid;
	public String timestamp;
	public String sku_sale_price;
	public int sku_qty;
	/**
	 * The five drp_price fields and the five monitor_price fields below are separate string
	 * fields, not an indexed list, so a new tier means a new field.
	 */
	public String drp_price_1;
	public String drp_price_2;
	public String drp_price_3;
	public String drp_price_4;
	public String drp_price_5;
	public String ts;
	public String modifier;
	public String modifier_name;
	public String combine_skus;
	public String vc_name;
	public String stock_disabled;
	public String other_bin;
	public String created;
	public String shop_status;
	public int stock_status;
	public String monitor_price_1;
	public String monitor_price_2;
	public String monitor_price_3;
	public String monitor_price_4;
	public String monitor_price_5;
	public String properties_name;

}
